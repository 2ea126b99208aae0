/*
 * Carries one question-and-answer entry for a company: the question, a label, and answers as text,
 * action, music, picture and video strings, keyed by company id, group id and index. Each field
 * has a plain getter and setter with no checks, so unset strings stay null and unset ints stay 0.
 */
package com.veldevel.net;

public class CompanySemanticInfo {
	/**
	 * The five answer fields are independent strings; nothing here requires any of them to be set
	 * or links them to one another.
	 */
	private String answerAction;
	private String answerMusic;
	private String answerPicture;
	private String answerText;
	private String answerVideo;
	private int companyId;
	private int groupId;
	private int index;
	private String label;
	private String question;

	public String getAnswerAction() {
		return answerAction;
	}

	public String getAnswerMusic() {
		return answerMusic;
	}

	public String getAnswerPicture() {
		return answerPicture;
	}

	public String getAnswerText() {
		return answerText;
	}

	public String getAnswerVideo() {
		return answerVideo;
	}

	public int getCompanyId() {
		return companyId;
	}

	public int getGroupId() {
		return groupId;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getQuestion() {
		return question;
	}

	public void setAnswerAction(String answerAction) {
		this.answerAction = answerAction;
	}

	public void setAnswerMusic(String answerMusic) {
		this.answerMusic = answerMusic;
	}

	public void setAnswerPicture(String answerPicture) {
		this.answerPicture = answerPicture;
	}

	public void setAnswerText(String answerText) {
		this.answerText = answerText;
	}

	public void setAnswerVideo(String answerVideo) {
		this.answerVideo = answerVideo;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
