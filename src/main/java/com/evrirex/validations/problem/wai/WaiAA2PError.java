package com.evrirex.validations.problem.wai;

public class WaiAA2PError extends WaiAA2Error
{
    public WaiAA2PError(String problemNumber, String longMessage)
    {
        super(problemNumber, longMessage);
    }
}
