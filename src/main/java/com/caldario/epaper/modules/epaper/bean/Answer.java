/*
 * Holds one student's submission record for a homework or exam package: identifiers, answer
 * strings, scores, timing, local and uploaded package locations, and submit and review status.
 * Callers fill it through setters and read it back through getters, and no method here checks or
 * derives values, so keeping the fields consistent is up to them. The nested constant classes hold
 * integer codes named after submit and work states. AnswerComparator orders records by
 * submitStatus. Equality rests only on the identifier inherited from BaseBean, and toString
 * renders the whole record as JSON through Gson.
 */
package com.caldario.epaper.modules.epaper.bean;

import com.caldario.mobilelib.bean.BaseBean;
import com.google.gson.Gson;

import java.util.Comparator;

/**
 * 答案
 * 
 */
public class Answer extends BaseBean
{
	private static final long serialVersionUID = -4971291002290284772L;

	/**
	 * These identifiers, like cId, versionId and parentVersionId below, start as the string "0"
	 * rather than null, so getters on a fresh record return "0" until a setter runs.
	 */
	private String workId = "0";
	private String packageId = "0";

	/**
	 * 提交作业状态
	 */
	public class SubmitStatus
	{
		/**
		 * The in-progress and success codes sit at 100 and 101, the failure codes at 1 to 4, and
		 * the larger codes at 5152 and 5158. Under AnswerComparator's ascending order, a failed
		 * record (2) therefore sorts before a submitting one (100), and that one sorts before a
		 * record holding 5152.
		 */
		public static final int WORK_SUBMITING = 100;
		public static final int WORK_SUBMIT_SUCCUED = 101;
		public static final int WORK_FILE_SUBMIT_FAILE = 1;
		public static final int WORK_SUBMIT_FAILE = 2;
		public static final int WORK_NO_ADD_CLASS_SUBMIT_FAILE = 3;
		public static final int WORK_NO_SCORE_FAILE = 4;
		public static final int SUBMIT_WORK_NO_CLASS_ERROR = 5152;
		public static final int SUBMIT_WORK_CARD_NOT_EXIST = 5158;//作业卡不存在
	}

	public class WorkStatus
	{

		/**
		 * Each value is a distinct power of two (1, 2, 4, 8).
		 */
		public static final int WORK_STATUS_SUMBITED = 1;
		public static final int WORK_STATUS_BACK = 2;
		public static final int WORK_STATUS_CHECK = 4;
		public static final int WORK_STATUS_UNKNOWN_CARD = 8;
	}
	private String cId = "0";
	/**
	 * 课外口语版本ID
	 */
	private String versionId = "0";
	/**
	 * 父ID
	 */
	private String parentVersionId = "0";
	/**
	 * Starts as an empty string rather than null, unlike the other text fields declared after it.
	 */
	private String logInfo = "";
	private int progress;
	private long codeId;
	private String classId;
	/**
	 * 评论
	 */
	private String comment;

	/**
	 * 某个模块id
	 */
	private int moduleId;
	/**
	 * 资源名称
	 */
	private String resourceName;
	/**
	 * 工作时长（以秒为单位）
	 */
	private int workLong;

	/**
	 * 资源的类型（单元测、考试等）
	 */
	private String resourceType;

	/**
	 * json文件所在版本
	 */
	private String jsonVersion;

	/**
	 * 学生答案
	 */
	private String userAnswer;

	/**
	 * 标准答案
	 */
	private String refAnswer;

	/**
	 * 最终结果
	 */
	private String workAnswers;

	/**
	 * 创建时间
	 */
	private long createTime;
	/**
	 * 保存学生作业的ID
	 */
	private String doWorkId;
	/*
	 * 用户ID
	 */
	private long userId;
	/**
	 * 用户名称
	 */
	private String userName;
	/**
	 * 提交作业状态
	 */
	public int submitStatus;
	/**
	 * 作业原得分
	 */
	public float workScore;
	/**
	 * 物理得分细节
	 */
	public float actualScore;

	/**
	 * 学生作业打包路径
	 */
	private String doWorkPackageUrl;
	/**
	 * 学生作业在本地的路径
	 */
	private String doWorkLocalPath;
	/**
	 * 作业的状态
	 */
	private int workStatus;
	/**
	 * 老师回复的提交时间
	 */
	private long submitDate;
	private String oldDoWorkId;
	private int brandId;
	private int contentId;
	private String checkedResource;
	private int workType;

	/**
	 * The accessors below only store and return the field as given; none of them copies, trims or
	 * range-checks its input.
	 */
	public int getContentId()
	{
		return contentId;
	}

	public void setContentId(int contentId)
	{
		this.contentId = contentId;
	}

	public String getOldDoWorkId()
	{
		return oldDoWorkId;
	}

	public void setOldDoWorkId(String oldDoWorkId)
	{
		this.oldDoWorkId = oldDoWorkId;
	}

	public long getCodeId()
	{
		return codeId;
	}

	public void setCodeId(long codeId)
	{
		this.codeId = codeId;
	}

	public String getClassId()
	{
		return classId;
	}

	public void setClassId(String classId)
	{
		this.classId = classId;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public int getProgress()
	{
		return progress;
	}

	public void setProgress(int progress)
	{
		this.progress = progress;
	}

	public String getLogInfo()
	{
		return logInfo;
	}

	public void setLogInfo(String logInfo)
	{
		this.logInfo = logInfo;
	}

	public String getWorkId()
	{
		return workId;
	}

	public void setWorkId(String workId)
	{
		this.workId = workId;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	public String getcId()
	{
		return cId;
	}

	public void setcId(String cId)
	{
		this.cId = cId;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public void setModuleId(int moduleId)
	{
		this.moduleId = moduleId;
	}

	public String getVersionId()
	{
		return versionId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}

	public String getResourceName()
	{
		return resourceName;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public String getParentVersionId()
	{
		return parentVersionId;
	}

	public void setParentVersionId(String parentVersionId)
	{
		this.parentVersionId = parentVersionId;
	}

	public int getWorkLong()
	{
		return workLong;
	}

	public void setWorkLong(int workLong)
	{
		this.workLong = workLong;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public String getJsonVersion()
	{
		return jsonVersion;
	}

	public void setJsonVersion(String jsonVersion)
	{
		this.jsonVersion = jsonVersion;
	}

	public String getUserAnswer()
	{
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer)
	{
		this.userAnswer = userAnswer;
	}

	public String getRefAnswer()
	{
		return refAnswer;
	}

	public void setRefAnswer(String refAnswer)
	{
		this.refAnswer = refAnswer;
	}

	public String getWorkAnswers()
	{
		return workAnswers;
	}

	public void setWorkAnswers(String workAnswers)
	{
		this.workAnswers = workAnswers;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}

	public String getDoWorkId()
	{
		return doWorkId;
	}

	public void setDoWorkId(String doWorkId)
	{
		this.doWorkId = doWorkId;
	}

	public long getUserId()
	{
		return userId;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public float getActualScore()
	{
		return actualScore;
	}

	public void setActualScore(float actualScore)
	{
		this.actualScore = actualScore;
	}

	public String getDoWorkPackageUrl()
	{
		return doWorkPackageUrl;
	}

	public void setDoWorkPackageUrl(String doWorkPackageUrl)
	{
		this.doWorkPackageUrl = doWorkPackageUrl;
	}

	public String getDoWorkLocalPath()
	{
		return doWorkLocalPath;
	}

	public void setDoWorkLocalPath(String doWorkLocalPath)
	{
		this.doWorkLocalPath = doWorkLocalPath;
	}

	public int getWorkStatus()
	{
		return workStatus;
	}

	public void setWorkStatus(int workStatus)
	{
		this.workStatus = workStatus;
	}

	public long getSubmitDate()
	{
		return submitDate;
	}

	public void setSubmitDate(long submitDate)
	{
		this.submitDate = submitDate;
	}

	public int getSubmitStatus()
	{
		return submitStatus;
	}

	public void setSubmitStatus(int submitStatus)
	{
		this.submitStatus = submitStatus;
	}

	public float getWorkScore()
	{
		return workScore;
	}

	public void setWorkScore(float workScore)
	{
		this.workScore = workScore;
	}

	public int getBrandId()
	{
		return brandId;
	}

	public void setBrandId(int brandId)
	{
		this.brandId = brandId;
	}

	/**
	 * Declared between the accessor methods but held and exposed like every other field, with no
	 * default, so it is null until setSessionId runs.
	 */
	private String sessionId;

	public String getCheckedResource()
	{
		return checkedResource;
	}


	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setCheckedResource(String check)
	{
		this.checkedResource = check;
	}
	public void setWorkType(int workType)
	{
		this.workType = workType;
	}

	public int getWorkType()
	{
		return workType;
	}
	/**
	 * Sorts answers ascending by submitStatus by returning the raw difference of the two codes.
	 * For example, 101 against 100 gives 1, so the succeeded record follows the submitting one.
	 * When either side is null it returns 0 and treats the pair as equal instead of throwing.
	 */
	public static class AnswerComparator implements Comparator<Answer>
	{

		@Override
		public int compare(Answer lhs, Answer rhs)
		{
			if (lhs != null && rhs != null)
			{
				int lhsStatus = lhs.getSubmitStatus(), rhsStatus = rhs
						.getSubmitStatus();
				return lhsStatus - rhsStatus;
			}
			return 0;
		}

	}

	/**
	 * Builds a new Gson on each call and serializes every non-static, non-transient field,
	 * including those declared in BaseBean. Under Gson's default settings, null fields such as an
	 * unset comment are left out of the JSON.
	 */
	@Override
	public String toString()
	{
		Gson gson = new Gson();
		return gson.toJson(this);

	}

	/**
	 * Two records are equal when their inherited get_id() values match under ==, whatever their
	 * scores, answers or status. Anything that is not an Answer, including null, gives false.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof Answer)
		{
			return get_id() == ((Answer) o).get_id();
		}
		return false;
	}

}
