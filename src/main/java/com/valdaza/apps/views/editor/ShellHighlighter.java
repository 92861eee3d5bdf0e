/*
 * Recolours shell script text by running a series of regular expressions over the editable and
 * attaching a colour span to each match. Spans from an earlier call are cleared first, so each
 * call rebuilds the highlighting from scratch. The passes run in a fixed order, and later spans
 * may cover text that already has one.
 */
package com.valdaza.apps.views.editor;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import com.valdaza.apps.views.syntaxhighlight.HighlightEditText;

import java.util.regex.Matcher;

public class ShellHighlighter extends HighlightEditText {
	/**
	 * ARGB colour ints; they are public and static, so they are shared by every instance.
	 */
	public static int
			substitutionBackground = 0x88999966,
			headerColor = 0xff336600,
			variableBraceColor = 0xff993366,
			operatorColor = 0xffffcc66,
			keywordColor = 0xff66c2ff,
			commandColor = 0xff0099ff,
			commentColor = 0xff757575,
			stringColor = 0xffff6600,
			variableColor = 0xffcccc00;
	
	public ShellHighlighter(Context context) {
		super(context);
	}

	@Override
	public Editable applyHighlighting(Editable editable) {
		// If any pass throws, the catch keeps the spans added so far and returns the editable.
		try {
			clearSpans(editable);
			if (editable.length() == 0)
				return editable;
			Matcher m = Patterns.ShellPatterns.operators.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(operatorColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Where matches overlap, such as a keyword inside a comment, the comment and header
			// spans are added after the word-level ones.
			m = Patterns.ShellPatterns.keywords.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(keywordColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.commands.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(commandColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.variables.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(variableColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.variableBraces.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(variableBraceColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.strings.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(stringColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.comments.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(commentColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = Patterns.ShellPatterns.header.matcher(editable);
			while (m.find()) {
				editable.setSpan(new ForegroundColorSpan(headerColor),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// A background span is used here, so substitutions keep the foreground colours of the
			// words inside them.
			m = Patterns.ShellPatterns.substitutions.matcher(editable);
			while (m.find()) {
				editable.setSpan(new BackgroundColorSpan(substitutionBackground),
						m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
		}
		return editable;
	}
}
