package com.evrirex.snapshot;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The request sent to a snapshot server on a browser machine, and its answer: the server fills in
 * one image and its file suffix (such as ".png") per snapshot taken.
 */
public class SnapshotFile implements Serializable {
  private static final long serialVersionUID = 1L;

  public String theUrl;
  public String theBrowser;
  public long waitTime;
  public String resolution;
  /** The page itself, when it is a local file the browser machine cannot reach */
  public byte[] theFile;

  public List<byte[]> snapshots = new ArrayList<byte[]>();
  public List<String> snapshotTypes = new ArrayList<String>();
}
