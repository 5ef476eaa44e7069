package com.evrirex.validations.problem.types;

/**
 * CoreProblem.getIssueText has this signature, so its subclasses satisfy this interface unchanged.
 */
public interface IssueType
{
    /**
     *
     * @return The issue text.
     */
    public String getIssueText();
}
