package com.evrirex.validations.problem.wai;

public class WaiAAAPError extends WaiAAAError
{
    public WaiAAAPError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
