// Himawari page script (common part). The cache step links it into the head of every book page.
// Java calls the Himawari_* functions through loadUrl("javascript:..."); the page reports to Java
// through the bridge object window.himawari_function. The preload view's bridge has only
// jsUseVerticalCSS, jsWindowData, jsDisplayData and jsWritingMode, so every call is guarded.
// Numbers go to Java as strings of whole numbers (Java parses them with Integer.parseInt).

var Himawari_Asset = "file:///android_asset/";

// Calls a bridge method when the bridge has it (Java matches by name and number of arguments)
function Himawari_Call(name, a, b) {
	var bridge = window.himawari_function;
	if (!bridge || typeof bridge[name] === "undefined") return;
	if (arguments.length > 2) bridge[name](a, b);
	else if (arguments.length > 1) bridge[name](a);
	else bridge[name]();
}

// Width of the whole document in CSS px
function Himawari_ContentWidth() {
	var w = document.documentElement.scrollWidth;
	if (document.body && document.body.scrollWidth > w) w = document.body.scrollWidth;
	return Math.round(w);
}

// Page load: the writing mode is always reported (the preload view waits for it)
function Himawari_Report() {
	if (document.getElementById("maincss_vertical")) Himawari_Call("jsUseVerticalCSS");
	Himawari_Call("jsDisplayData", String(screen.height), String(screen.width));
	var width = Himawari_ContentWidth();
	// 横方向にはみ出す(縦書き・段組み)場合は"horizontal"
	var mode = (width > window.innerWidth + 1) ? "horizontal" : "vertical";
	Himawari_Call("jsWritingMode", mode, String(width));
}

function Himawari_Loadset() {
	Himawari_Report();
}

window.addEventListener("load", Himawari_Report, false);

// An in-page anchor was followed (Java re-snaps the column page)
window.addEventListener("hashchange", function () {
	Himawari_Call("jsAnchorAlert", location.href);
}, false);

function Himawari_GetWindowData() {
	Himawari_Call("jsWindowData", String(window.innerHeight), String(window.innerWidth));
}

// 表示テーマ 0:white 1:black 2:glay 3:sepia
function Himawari_ChangeViewMode(mode) {
	var bg = ["", "#000000", "#f0f0f0", "#E6E6C8"][mode] || "";
	document.body.style.backgroundColor = bg;
	document.body.style.color = (mode == 1) ? "#ffffff" : "";
}

// Swaps a style sheet (link id) for the regenerated file
function Himawari_ChangeCSS(id, path) {
	var link = document.getElementById(id);
	if (link) link.href = "file://" + path + "?" + new Date().getTime();
}

// Reloads the images (a video thumbnail written after the page was shown)
function Himawari_ReloadImage() {
	var images = document.getElementsByTagName("img");
	for (var i = 0; i < images.length; i++) {
		images[i].src = images[i].src.split("?")[0] + "?" + new Date().getTime();
	}
}

function Himawari_StopAllMedia() {
	var tags = ["audio", "video"];
	for (var t = 0; t < tags.length; t++) {
		var list = document.getElementsByTagName(tags[t]);
		for (var i = 0; i < list.length; i++) list[i].pause();
	}
}

// ---- audio panel played by Java's MediaPlayer (jsMp* calls) ----

function Himawari_MpPlay(id) {
	var audio = document.getElementById(id);
	if (!audio) return;
	var src = audio.getAttribute("src");
	if (src.indexOf("file://") != 0) src = decodeURI(audio.src);
	Himawari_Call("jsMpPlay", id, src);
}
function Himawari_MpStop(id) { Himawari_Call("jsMpStop", id); }
function Himawari_MpRwd(id) { Himawari_Call("jsMpRwd", id); }
function Himawari_MpFrd(id) { Himawari_Call("jsMpfwd", id); }

function Himawari_MpIcon(id, file) {
	var button = document.getElementById(id + "_playpause");
	if (button) button.src = Himawari_Asset + file;
}
function Himawari_MpIcon_Play(id) { Himawari_MpIcon(id, "a005_ctr_play.png"); }
function Himawari_MpIcon_Pause(id) { Himawari_MpIcon(id, "a006_ctr_pause.png"); }

// 秒 -> mm:ss
function Himawari_Time(sec) {
	sec = Math.floor(Number(sec)) || 0;
	var m = Math.floor(sec / 60), s = sec % 60;
	return (m < 10 ? "0" : "") + m + ":" + (s < 10 ? "0" : "") + s;
}
function Himawari_SetText(id, text) {
	var e = document.getElementById(id);
	if (e) e.textContent = text;
}
function Himawari_MpSetTime(id, sec) { Himawari_SetText(id + "_time", Himawari_Time(sec)); }
function Himawari_MpSetDouration(id, sec) { Himawari_SetText(id + "_duration", Himawari_Time(sec)); }

// ---- audio and video played by the page itself ----

function Himawari_Media(id) {
	var media = document.getElementById(id);
	if (media && !media.himawari) {
		media.himawari = true;
		media.addEventListener("timeupdate", function () {
			Himawari_MpSetTime(id, media.currentTime);
			Himawari_MpSetDouration(id, media.duration);
		}, false);
		media.addEventListener("ended", function () { Himawari_MpIcon_Play(id); }, false);
	}
	return media;
}

function Himawari_MPlay(id) {
	var media = Himawari_Media(decodeURIComponent(id));
	if (media) media.play();
}

function Himawari_MPlayPause(id) {
	var media = Himawari_Media(id);
	if (!media) return;
	if (media.paused) {
		media.play();
		Himawari_MpIcon_Pause(id);
	} else {
		media.pause();
		Himawari_MpIcon_Play(id);
	}
}
function Himawari_VPlayPause(id) { Himawari_MPlayPause(id); }

function Himawari_MStop(id) {
	var media = Himawari_Media(id);
	if (!media) return;
	media.pause();
	media.currentTime = 0;
	Himawari_MpIcon_Play(id);
	Himawari_MpSetTime(id, 0);
}
function Himawari_MRwd(id) {
	var media = Himawari_Media(id);
	if (media) media.currentTime = Math.max(0, media.currentTime - 10);
}
function Himawari_MFrd(id) {
	var media = Himawari_Media(id);
	if (media) media.currentTime = Math.min(media.duration || 0, media.currentTime + 10);
}

// read-aloud

/* ---------------------------------------------------------------------
 * 読み上げ（TTS・メディアオーバーレイ）
 * 呼び出し元：ePubView/sub の SubEpubView_TtsPlay_SpeachSynthesizer / _MediaOverlay
 * ページにないidは何もしない
 * --------------------------------------------------------------------- */
var Himawari_TTSHighLightClass = "himawarihighlight";

function Himawari_TTSHasClass(el, cls) {
	return (" " + el.className + " ").indexOf(" " + cls + " ") >= 0;
}

function Himawari_TTSAddClass(el, cls) {
	if (cls && !Himawari_TTSHasClass(el, cls)) {
		el.className = (el.className ? el.className + " " : "") + cls;
	}
}

function Himawari_TTSRemoveClass(el, cls) {
	if (cls) {
		el.className = (" " + el.className + " ").split(" " + cls + " ").join(" ").replace(/^\s+|\s+$/g, "");
	}
}

// ハイライト用のCSSがページになければ読み込む（メディアオーバーレイはページを再読み込みしない）
function Himawari_TTSLinkCss() {
	var links = document.getElementsByTagName("link");
	for (var i = 0; i < links.length; i++) {
		if ((links[i].getAttribute("href") || "").indexOf("himawarireader_tts.css") >= 0) {
			return;
		}
	}
	var head = document.getElementsByTagName("head")[0] || document.documentElement;
	var link = document.createElement("link");
	link.setAttribute("rel", "stylesheet");
	link.setAttribute("type", "text/css");
	link.setAttribute("href", "file:///android_asset/himawarireader_tts.css");
	head.appendChild(link);
}

// 読み上げ中のパラグラフに色を付ける
function Himawari_HightLightSetColor(id) {
	var el = document.getElementById(id);
	if (el) {
		Himawari_TTSAddClass(el, Himawari_TTSHighLightClass);
	}
}

// 読み上げ済みのパラグラフの色を外す
function Himawari_HightLightClearColor(id) {
	var el = document.getElementById(id);
	if (el) {
		Himawari_TTSRemoveClass(el, Himawari_TTSHighLightClass);
	}
}

// メディアオーバーレイ：要素にクラスを付ける（既定 himawarihighlight、OPFの media:active-class）
function Himawari_SetElementCss(id, cls) {
	var el = document.getElementById(id);
	if (el) {
		Himawari_TTSLinkCss();
		Himawari_TTSAddClass(el, cls);
	}
}

// メディアオーバーレイ：要素からクラスを外す
function Himawari_RemoveElementCss(id, cls) {
	var el = document.getElementById(id);
	if (el) {
		Himawari_TTSRemoveClass(el, cls);
	}
}

// 段組（横に並ぶページ）：idを含むページへ移動する。1ページの幅は innerWidth + gap
function Himawari_MoveTTSPageH(id, gap, n) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	var w = window.innerWidth + gap;
	var x = el.getBoundingClientRect().left + window.pageXOffset;
	var page = Math.floor(x / w);
	if (page * w != window.pageXOffset) {
		window.scrollTo(page * w, window.pageYOffset);
		Himawari_Call("jsUpdateButton");
	}
}

// 縦に並ぶページ：idを含むページへ移動する。1ページの高さは innerHeight
function Himawari_MoveTTSPageV(id) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	var h = window.innerHeight;
	var y = el.getBoundingClientRect().top + window.pageYOffset;
	var page = Math.floor(y / h);
	if (page * h != window.pageYOffset) {
		window.scrollTo(window.pageXOffset, page * h);
		Himawari_Call("jsUpdateButton");
	}
}

// 縦スクロール：idと次のidが画面に収まらなければidを画面の上端に合わせる
function Himawari_MoveTTSPageV_Scroll(id, nextId) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	var r = el.getBoundingClientRect();
	var next = document.getElementById(nextId) || el;
	if (r.top < 0 || r.top >= window.innerHeight || next.getBoundingClientRect().bottom > window.innerHeight) {
		window.scrollBy(0, r.top);
		Himawari_Call("jsUpdateButton");
	}
}

// 横スクロール（縦書き、右から左へ）：idが画面に収まらなければidを画面の右端に合わせる
function Himawari_MoveTTSPageH_Scroll(id, nextId) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	var r = el.getBoundingClientRect();
	if (r.left < 0 || r.right > window.innerWidth) {
		window.scrollBy(r.right - window.innerWidth, 0);
		Himawari_Call("jsUpdateButton");
	}
}
