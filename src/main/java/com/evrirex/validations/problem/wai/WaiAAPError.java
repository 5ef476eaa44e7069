package com.evrirex.validations.problem.wai;

public class WaiAAPError extends WaiAAError
{
    public WaiAAPError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
