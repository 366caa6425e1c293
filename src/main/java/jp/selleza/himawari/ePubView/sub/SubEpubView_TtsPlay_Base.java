/*
 * Base for the read-aloud playback handlers. The constructor takes the shared
 * SubEpubView_TtsPlay_IF state but keeps none of it, and every method, from engine stop and
 * shutdown to start, pause, fwd and rwd, does nothing here.
 */
package jp.selleza.himawari.ePubView.sub;

public class SubEpubView_TtsPlay_Base {

	public SubEpubView_TtsPlay_Base(SubEpubView_TtsPlay_IF ifItem){
		return;
	}

	public void EngineStop(){
		return;
	}

	public void EngineShutdown() {
		return;
	}

	public void init(){
		return;
	}

	public void ready(){
		return;
	}

	public void update(){
		return;
	}

	public void resume(){
		return;
	}

	public void err(){
		return;
	}

	public void start(){
		return;
	}

	public void stop(){
		return;
	}

	public void end(){
		return;
	}

	public void fwd(){
		return;
	}

	public void rwd(){
		return;
	}
	public void config(){
		return;
	}

	public void help(){
		return;
	}

	public void close(){
		return;
	}

	public void pause(){
		return;
	}

	public void next(){
		return;
	}
}
