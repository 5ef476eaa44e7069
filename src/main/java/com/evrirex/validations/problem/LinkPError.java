package com.evrirex.validations.problem;

public class LinkPError extends LinkError
{
    protected LinkPError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
