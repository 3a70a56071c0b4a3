/*
 * Pairs a free-text comment with the chosen approval option. It exposes the choice's id as an int
 * and its name for use when a step is submitted.
 */
package com.ixrenix.apaas.engine.approval.step;

import com.ixrenix.apaas.engine.approval.model.detail.Choice;

public class ApprovalOpinion {
    private String comments;
    private Choice choice;

    public ApprovalOpinion(String comments, Choice choice) {
        this.comments = comments;
        this.choice = choice;
    }

    public String getComments() {
        return comments;
    }

    public int getChoiceId() {
        int choiceId = 0;
        try {
            // For example "3" gives 3; a null choice raises NullPointerException, which the catch
            // also turns into 0.
            choiceId = Integer.parseInt(choice.getChoiceId());
        } catch (Exception e) {
            // missing or non-numeric choice id falls back to 0
        }
        return choiceId;
    }


    public String getChoiceName() {
        // Unlike getChoiceId, nothing here guards against a null choice.
        return choice.getChoiceName();
    }
}
