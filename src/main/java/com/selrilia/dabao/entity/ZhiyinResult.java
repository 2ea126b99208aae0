/*
 * Gson-mapped record of one matched entry: a float "precision", the "ans" reply, an integer
 * "classification" and the "ques" user question, exposed through plain getters and setters.
 */
package com.selrilia.dabao.entity;

import com.google.gson.annotations.SerializedName;

public class ZhiyinResult {
    /**
     * Read from the JSON key "precision"; it stays 0.0f when the key is absent, because Gson
     * leaves unmapped primitive fields at their defaults.
     */
    @SerializedName(value = "precision")
    private float precision;
    /**
     * 回复
     */
    @SerializedName(value = "ans")
    private String answer;
    /**
     * 分类号
     */
    @SerializedName(value = "classification")
    private int classification;
    /**
     * 用户问题
     */
    @SerializedName(value = "ques")
    private String question;

    public String getAnswer() {
        return answer;
    }

    public int getClassification() {
        return classification;
    }

    public float getPrecision() {
        return precision;
    }

    public String getQuestion() {
        return question;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    @Override
    public String toString() {
        // Debug text labels the class "Result" and quotes answer and question; a null string
        // prints as null.
        return "Result{" +
                "precision=" + precision +
                ", answer='" + answer + '\'' +
                ", classification=" + classification +
                ", question='" + question + '\'' +
                '}';
    }
}
