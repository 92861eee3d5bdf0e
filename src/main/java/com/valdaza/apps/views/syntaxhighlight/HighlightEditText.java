/*
 * Debounces syntax highlighting. Each text change cancels the pending highlight task and reposts
 * it after updateDelay milliseconds, so the task runs once typing pauses. The task reports the
 * text to an optional listener and then calls applyHighlighting, which here returns the text
 * unchanged for subclasses to override. highlightEnabled is cleared while highlighting or
 * replacing text, so those edits do not schedule another pass.
 */
package com.valdaza.apps.views.syntaxhighlight;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

public class HighlightEditText extends NumberedEditText {
	
	public static interface OnTextChangedListener {
		void onTextChanged(final String text);
	}
	
	/**
	 * The handler is bound to the looper of the thread that creates the view, so the highlight
	 * task runs on that thread.
	 */
	protected final Handler handler = new Handler();
	protected boolean highlightPending;
	protected int updateDelay = 1000;
	protected boolean highlightEnabled = true;
	protected OnTextChangedListener listener;
	protected final Runnable highlightRunnable = new Runnable() {
		@Override
		public void run() {
			Editable text = getText();
			OnTextChangedListener listener = HighlightEditText.this.listener;
			if (listener != null)
				listener.onTextChanged(text.toString());
			runHighlight(text);
		}
	};

	public HighlightEditText(Context context) {
		super(context);
		initialize();
	}

	@Override
	protected void initialize() {
		super.initialize();
		addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {
				cancelPendingHighlight();
				if (!highlightEnabled)
					return;
				highlightPending = true;
				// Because each change cancels and reposts the task, typing steadily with gaps
				// under 1000 ms defers highlighting until the first longer pause.
				handler.postDelayed(highlightRunnable, updateDelay);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
	}
	
	protected void cancelPendingHighlight() {
		handler.removeCallbacks(highlightRunnable);
	}
	
	protected void clearSpans(Editable editable) {
		ForegroundColorSpan[] foregroundSpans =
				editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
		// Walks backward from the last index and removes each span it finds.
		for (int i = foregroundSpans.length; i > 0;)
			editable.removeSpan(foregroundSpans[--i]);
		BackgroundColorSpan[] backgroundSpans =
				editable.getSpans(0, editable.length(), BackgroundColorSpan.class);
		for (int i = backgroundSpans.length; i > 0;)
			editable.removeSpan(backgroundSpans[--i]);
	}
	
	public Editable applyHighlighting(Editable editable) {
		return editable;
	}
	
	protected void runHighlight(Editable editable) {
		// With the flag cleared, any text change made during highlighting leaves no new task
		// queued.
		highlightEnabled = false;
		applyHighlighting(editable);
		highlightEnabled = true;
	}
	
	public int getUpdateDelay() {
		return updateDelay;
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the text with an already highlighted copy, skips the delayed pass and notifies the
     * listener immediately.
     */
    public void setTextHighlighted(CharSequence text) { 
    	cancelPendingHighlight();
    	highlightPending = false;
    	highlightEnabled = false;
    	setText(applyHighlighting(new SpannableStringBuilder(text)));
    	highlightEnabled = true;
    	OnTextChangedListener listener = this.listener;
    	if (listener != null)
    		listener.onTextChanged(text.toString());
    }
    
    public void setUpdateDelay(int delayMillis) {
        updateDelay = delayMillis;
    }
}
