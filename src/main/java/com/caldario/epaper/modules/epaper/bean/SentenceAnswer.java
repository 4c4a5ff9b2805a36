/*
 * Collects a submitted read-along work: the ids tying it to a user, session, package, class and
 * resource, the time spent and the scores, and one WorkAnswers per sentence, each holding its
 * recordings as Answers. Most fields have only setters, so their values leave the object through
 * toString. Gson reads fields by reflection, so renaming a field changes the key in the JSON.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 句子跟读提交的作业: the work's ids, time and score plus one WorkAnswers per sentence. toString
 * gives the JSON that is submitted.
 */
public class SentenceAnswer implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String userName;
	private String workId;
	private String sessionId;
	private String packageId;
	/**
	 * The setter is named setcId while the field is cId; Gson takes the key from the field name,
	 * cId.
	 */
	private String cId;
	private String classId;
	private int moduleId;
	private String versionId;
	private String resourceName;
	private String parentVersionId;
	private String resourceType;
	/**
	 * 用时, in seconds
	 */
	private int workLong;
	private String doWorkPackageUrl;
	/**
	 * actualScore and workScore are separate floats, and nothing here derives one from the other.
	 */
	private float actualScore;
	private int brandId;
	private int workType;
	private int contentId;
	private float workScore;
	/**
	 * Null until setWorkAnswers is called; Gson by default omits null fields, so the key is then
	 * absent from the JSON.
	 */
	private ArrayList<WorkAnswers> workAnswers;

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getWorkId()
	{
		return workId;
	}

	public void setWorkId(String workId)
	{
		this.workId = workId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public void setcId(String cId)
	{
		this.cId = cId;
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}

	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public void setParentVersionId(String parentVersionId)
	{
		this.parentVersionId = parentVersionId;
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public int getWorkLong()
	{
		return workLong;
	}

	public void setWorkLong(int workLong)
	{
		this.workLong = workLong;
	}

	public void setDoWorkPackageUrl(String doWorkPackageUrl)
	{
		this.doWorkPackageUrl = doWorkPackageUrl;
	}

	public float getActualScore()
	{
		return actualScore;
	}

	public void setActualScore(float actualScore)
	{
		this.actualScore = actualScore;
	}

	public void setBrandId(int brandId)
	{
		this.brandId = brandId;
	}

	public void setWorkType(int workType)
	{
		this.workType = workType;
	}

	public void setContentId(int contentId)
	{
		this.contentId = contentId;
	}

	public void setWorkScore(float workScore)
	{
		this.workScore = workScore;
	}

	public void setWorkAnswers(ArrayList<WorkAnswers> workAnswers)
	{
		this.workAnswers = workAnswers;
	}

	@Override
	public String toString()
	{
		// A new Gson with default settings on each call: null fields are skipped, and the nested
		// static classes are written through their fields even though they have no getters.
		return new Gson().toJson(this);
	}

	/**
	 * 一个句子的答案
	 */
	public static class WorkAnswers implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String versionId;
		/**
		 * Per-sentence score and assess are ints, while the work-level scores are floats.
		 */
		private int score;
		private int assess;
		/**
		 * The list passed in is stored by reference, so later changes to it show up in the JSON.
		 */
		private ArrayList<Answers> answers;

		/**
		 * The only way to set the four values, since there are no setters.
		 */
		public WorkAnswers(String versionId, int score, int assess, ArrayList<Answers> answers)
		{
			this.versionId = versionId;
			this.score = score;
			this.assess = assess;
			this.answers = answers;
		}
	}

	/**
	 * 一次录音
	 */
	public static class Answers implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private String text;
		private String audioUrl;
		private int readTimes;
		private int audioDuration;

		/**
		 * All four values are fixed at creation, as there are no setters.
		 */
		public Answers(String text, String audioUrl, int readTimes, int audioDuration)
		{
			this.text = text;
			this.audioUrl = audioUrl;
			this.readTimes = readTimes;
			this.audioDuration = audioDuration;
		}
	}
}
