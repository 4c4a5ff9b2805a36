/*
 * Groups one exam part's question list, its ModuleSet template settings and a list of
 * QuestionScore entries giving each question's full score.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One part (big question) of a listen-and-speak exam.
 */
public class ResourceDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<Questions> questions;
	private ModuleSet templateSettings;
	/**
	 * Each entry names its question by version id, so it can be matched without relying on list
	 * order.
	 */
	private List<QuestionScore> scores;

	public ResourceDetail()
	{
	}

	public List<Questions> getQuestions()
	{
		return questions;
	}

	public void setQuestions(List<Questions> questions)
	{
		this.questions = questions;
	}

	public ModuleSet getTemplateSettings()
	{
		return templateSettings;
	}

	public void setTemplateSettings(ModuleSet templateSettings)
	{
		this.templateSettings = templateSettings;
	}

	public List<QuestionScore> getScores()
	{
		return scores;
	}

	public void setScores(List<QuestionScore> scores)
	{
		this.scores = scores;
	}

}
