// Himawari page script (column and page mode part, Android 4.0 and later). Loaded after
// himawari_common.js. Pages are column pages (page 0 first): a column pitch is the window width
// plus the column gap that Java passes; a vertical page is one window height.

var Himawari_Lock = false;	// スクロールロック

function Himawari_ScrollX(page, gap) {
	window.scrollTo(page * (window.innerWidth + gap), 0);
	Himawari_Call("jsUpdateButton");
}

function Himawari_ScrollX_KitKat(page, gap, count) {
	Himawari_ScrollX(page, gap);
}

function Himawari_ScrollY(page) {
	window.scrollTo(0, page * window.innerHeight);
	Himawari_Call("jsUpdateButton");
}

// Touch scrolling is stopped while locked (page mode, landscape lock); scripted scrolls still work
function Himawari_ScrollLock() {
	Himawari_Lock = true;
}

function Himawari_ScrollUnLock() {
	Himawari_Lock = false;
}

document.addEventListener("touchmove", function (e) {
	if (Himawari_Lock) e.preventDefault();
}, {passive: false});
