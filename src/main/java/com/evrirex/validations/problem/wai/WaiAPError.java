package com.evrirex.validations.problem.wai;

public class WaiAPError extends WaiAError
{
    public WaiAPError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
