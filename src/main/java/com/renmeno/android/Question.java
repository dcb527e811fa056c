package com.renmeno.android;

/**
 * One question of the feedback questionnaire. Its answers are the texts its parent question offers
 * to reach it; a question without children (childIds null) is a leaf, where the walk ends.
 */
public final class Question {
	/**
	 * The loader keys questions by this id, so a later question with the same id replaces an
	 * earlier one.
	 */
	public final int id;
	public final String questionText;
	/** Null when the questionnaire gives none. */
	public final String[] answers;
	/** Ids of the questions that follow this one; null for a leaf. */
	public final int[] childIds;

	public Question(int id, String questionText, String[] answers, int[] childIds) {
		this.id = id;
		this.questionText = questionText;
		this.answers = answers;
		this.childIds = childIds;
	}

	/** With one child, the child's answers are offered as the options of this question. */
	public boolean hasSingleChild() {
		// False for a leaf and for a question with two or more children.
		return childIds != null && childIds.length == 1;
	}
}
