/*
 * Cycles a voice-message TextView through three frame drawables, one per second, on the left for
 * received messages and on the right for sent ones. run reposts itself, so the loop lasts until
 * stop cancels it and restores the still icon.
 */
package com.zaltetro.lib.ui.chat;

import android.widget.TextView;

import com.zaltetro.lib.ui.widgets.KFResUtil;

final class VoicePlayingAnimation implements Runnable{
   
    final ChatMessageAdapter adapter;
    private TextView view;
    private Boolean isSent = false;
    private int frame = 0;
	
    VoicePlayingAnimation(ChatMessageAdapter adapter, TextView view, Boolean sent, int init_frame){
    	this.adapter = adapter;
    	this.view = view;
    	this.isSent = sent;
    	this.frame = init_frame;
    }
        
    public TextView getView(){
    	return this.view;
    }
    
    public void stop() {
    	// Cancelling the pending repost first keeps a queued run from replacing the still icon
    	// afterward.
    	view.removeCallbacks(this);
    	if(!isSent){
    		view.setCompoundDrawablesWithIntrinsicBounds(KFResUtil.getResofR(adapter.context).getDrawable("zaltetro_chatfrom_voice_playing"), 0, 0, 0);
    	}else{
    		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, KFResUtil.getResofR(adapter.context).getDrawable("zaltetro_chatto_voice_playing"), 0);
    	}
    }
	
	@Override
    public void run() {
        
    	if(!isSent){
    		// frame is read and then incremented, so a start of 0 shows f1, f2, f3 and repeats,
    		// while an init_frame of 1 starts at f2.
    		view.setCompoundDrawablesWithIntrinsicBounds(KFResUtil.getResofR(adapter.context).getDrawable("zaltetro_chatfrom_voice_playing_f" + ((frame++)%3 + 1)), 0, 0, 0);
    	}else{
    		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, KFResUtil.getResofR(adapter.context).getDrawable("zaltetro_chatto_voice_playing_f" + ((frame++)%3 + 1)), 0);
    	}
    	
    	view.postDelayed(this, 1000);
    }
}
