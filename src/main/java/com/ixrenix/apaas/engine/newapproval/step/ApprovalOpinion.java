/*
 * Holds a reviewer's free-text comments together with the selected Choice, and exposes that
 * choice's id as an int and its name.
 */
package com.ixrenix.apaas.engine.newapproval.step;

import com.ixrenix.apaas.engine.newapproval.model.detail.Choice;

public class ApprovalOpinion {
    private String comments;
    private Choice choice;

    public ApprovalOpinion(String comments, Choice choice) {
        this.comments = comments;
        this.choice = choice;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getComments() {
        return comments;
    }

    public Choice getChoice() {
        return choice;
    }

    /**
     * Parses the Choice's string id. Any failure, including a non-numeric id, a null id or a null
     * choice, yields 0; for example "abc" returns 0.
     */
    public int getChoiceId() {
        try {
            return Integer.parseInt(choice.getChoiceId());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getChoiceName() {
        return choice.getChoiceName();
    }
}
