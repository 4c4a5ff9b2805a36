/*
 * Holds the reply to a work submission: the id of the recorded attempt and a list of
 * RecordSubmitPart receipts.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply to a listen-and-speak work submission; parts listed must be uploaded again.
 */
public class LswUploadResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String doworkId;
	/**
	 * Stays null if never set, so callers must handle null as well as an empty list before
	 * uploading parts again.
	 */
	private List<RecordSubmitPart> reSubmitParts;

	public LswUploadResult()
	{
	}

	public String getDoworkId()
	{
		return doworkId;
	}

	public void setDoworkId(String doworkId)
	{
		this.doworkId = doworkId;
	}

	public List<RecordSubmitPart> getReSubmitParts()
	{
		return reSubmitParts;
	}

	public void setReSubmitParts(List<RecordSubmitPart> reSubmitParts)
	{
		this.reSubmitParts = reSubmitParts;
	}

}
