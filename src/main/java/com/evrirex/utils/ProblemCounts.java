package com.evrirex.utils;

/**
 * Simple class to store problem counts, and whether a new file was created
 * 
 *
 */
public class ProblemCounts {

	private long problemCount;
	
	private long problemPagesCount;
	
	private boolean newFile;
	
	public ProblemCounts(long problemCount, long problemPagesCount, boolean newFile) {
		this.problemCount = problemCount;
		this.problemPagesCount = problemPagesCount;
		this.newFile = newFile;
	}

	/**
	 * @return the problemCount
	 */
	public long getProblemCount() {
		return problemCount;
	}

	/**
	 * @return the problemPagesCount
	 */
	public long getProblemPagesCount() {
		return problemPagesCount;
	}

	/**
	 * @return True if this is a new file
	 */
	public boolean isNewFile() {
		return newFile;
	}
	
}
