/*
 * Overrides the highlighting hook to color source text with regular expressions from
 * SyntaxPatterns. It first removes old color spans, then runs each token pattern in a fixed order
 * and spans every match with that category's color, and finally gives highlightPattern matches a
 * background color. The colors are public statics, so one change affects every editor on its next
 * pass. An exception stops the remaining passes and returns the text with the spans added so far.
 */
package com.valdaza.apps.views.syntaxhighlight;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;

public class ScriptEditor extends HighlightEditText {
	
	public static int colorNumber = -13408768;
	public static int colorOperator = -6737050;
	public static int colorKeyword = -13210;
	public static int colorString = -10042625;
	public static int colorComment = -16737793;
	public static int colorPreprocessor = -9079435;
	public static int colorType = -39424;
	public static int colorFunction = -3355648;
	public static int highlightColor = -2003199642;

	public ScriptEditor(Context context) {
		super(context);
	}
	
	@Override
	public Editable applyHighlighting(Editable editable) {
		try {
			// Clearing first keeps repeated passes from stacking spans on the same text.
			clearSpans(editable);
			if (editable.length() == 0)
                return editable;
			// The passes run in a fixed order, so text matched by several patterns carries several
			// color spans.
			Matcher m = SyntaxPatterns.TokenPatterns.keywordPattern.matcher(editable);
			while (m.find()) {
				// EXCLUSIVE_EXCLUSIVE keeps characters typed at a span's edges out of the span
				// until the next pass recolors them.
				editable.setSpan(new ForegroundColorSpan(colorKeyword), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.stringPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorString), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.commentPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorComment), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.functionPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorFunction), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.operatorPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorOperator), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.typePattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorType), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.preprocessorPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorPreprocessor), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.numberPattern.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(colorNumber), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = SyntaxPatterns.TokenPatterns.highlightPattern.matcher(editable);
			while (m.find()) {
				// clearSpans also removes background spans, so these are reset on every pass as
				// well.
				editable.setSpan(new BackgroundColorSpan(highlightColor), m.start(),
						m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {}
		return editable;
	}
}
