/*
 * Holds one exam part's template settings: a QuestionRule of timing rules, an audio URL, an int
 * infoRetail and a text content, all stored as given.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * The template settings of an exam part.
 */
public class ModuleSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Null when absent, so reading its times needs a null check first.
	 */
	private QuestionRule listeningAndSpeakingRule;
	private String audioUrl;
	/**
	 * QuestionRule also has an infoRetail field; the two are separate and nothing keeps them
	 * equal.
	 */
	private int infoRetail;
	private String content;

	public ModuleSet()
	{
	}

	public QuestionRule getListeningAndSpeakingRule()
	{
		return listeningAndSpeakingRule;
	}

	public void setListeningAndSpeakingRule(QuestionRule listeningAndSpeakingRule)
	{
		this.listeningAndSpeakingRule = listeningAndSpeakingRule;
	}

	public String getAudioUrl()
	{
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl)
	{
		this.audioUrl = audioUrl;
	}

	public int getInfoRetail()
	{
		return infoRetail;
	}

	public void setInfoRetail(int infoRetail)
	{
		this.infoRetail = infoRetail;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

}
