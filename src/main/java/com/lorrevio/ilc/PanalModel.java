/*
 * Holds one panel's details together with one of its questions and up to four answer options as a
 * mutable bean. Every field has a plain getter and setter with no checks or defaults, so unset
 * strings stay null, ints 0 and booleans false. The fields are package-private, so any class in
 * com.lorrevio.ilc can also read and write them directly without going through the accessors.
 */
package com.lorrevio.ilc;

public class PanalModel {

    /**
     * Fields keep capitalised names, while the accessors below use camel case. The boolean
     * accessors pair getIsX with setX, except IsCurrentQuestion, which pairs isCurrentQuestion
     * with setCurrentQuestion.
     */
    String PanelName;
    String PanelDescription;
    /**
     * The start time is kept as a String and is never parsed or format-checked here.
     */
    String PanelStartTime;
    String Question;
    String Option1;
    String Option2;
    String Option3;
    String Option4;
    /**
     * PanelID and QuestionID are plain ints, so an ID of 0 looks the same as one that was never
     * set.
     */
    int PanelID;
    int QuestionSequence;
    /**
     * IsFinalQuestion, IsFinalPanel and IsCurrentQuestion are independent flags; nothing here
     * keeps them consistent with each other or with QuestionSequence.
     */
    boolean IsFinalQuestion;
    boolean IsFinalPanel;
    boolean IsCurrentQuestion;
    int QuestionID;

    public boolean getIsFinalQuestion() {
        return IsFinalQuestion;
    }

    public void setFinalQuestion(boolean finalQuestion) {
        IsFinalQuestion = finalQuestion;
    }

    public boolean getIsFinalPanel() {
        return IsFinalPanel;
    }

    public void setFinalPanel(boolean finalPanel) {
        IsFinalPanel = finalPanel;
    }


    public String getPanelName() {
        return PanelName;
    }

    public void setPanelName(String panelName) {
        this.PanelName = panelName;
    }

    public String getPanelDescription() {
        return PanelDescription;
    }

    public void setPanelDescription(String panelDescription) {
        this.PanelDescription = panelDescription;
    }

    public String getPanelStartTime() {
        return PanelStartTime;
    }

    public void setPanelStartTime(String panelStartTime) {
        this.PanelStartTime = panelStartTime;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        this.Question = question;
    }

    public String getOption1() {
        return Option1;
    }

    public void setOption1(String option1) {
        this.Option1 = option1;
    }

    public String getOption2() {
        return Option2;
    }

    public void setOption2(String option2) {
        this.Option2 = option2;
    }

    public String getOption3() {
        return Option3;
    }

    public void setOption3(String option3) {
        this.Option3 = option3;
    }

    public String getOption4() {
        return Option4;
    }

    public void setOption4(String option4) {
        this.Option4 = option4;
    }

    public int getPanelID() {
        return PanelID;
    }

    public void setPanelID(int panelID) {
        this.PanelID = panelID;
    }

    public int getQuestionSequence() {
        return QuestionSequence;
    }

    public void setQuestionSequence(int questionSequence) {
        this.QuestionSequence = questionSequence;
    }

    public int getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(int questionID) {
        this.QuestionID= questionID;
    }

    public boolean isCurrentQuestion() {
        return IsCurrentQuestion;
    }

    public void setCurrentQuestion(boolean currentQuestion) {
        IsCurrentQuestion = currentQuestion;
    }

}
