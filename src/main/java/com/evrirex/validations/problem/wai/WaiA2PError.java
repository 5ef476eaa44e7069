package com.evrirex.validations.problem.wai;

public class WaiA2PError extends WaiA2Error
{
    public WaiA2PError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
