package com.evrirex.validations.problem.wai;

public class WaiAAA2PError extends WaiAAA2Error
{
    public WaiAAA2PError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
