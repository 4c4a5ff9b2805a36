/*
 * Describes one resource of a module by name, file paths, type and version ids. Equality uses only
 * the pair versionId and parentVersionId, so two entries naming different files count as the same
 * resource when those ids match, and List.indexOf or contains finds an entry by its ids alone.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;

/**
 * One resource of a module.
 */
public class ModuleContent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String resourceName;
	private String resourceFile;
	private String refAnswerFile;
	private String versionId;
	private String parentVersionId;
	private String resourceType;
	/**
	 * isDeleted is a public String rather than a boolean, so readers compare it as text.
	 */
	public String isDeleted;

	public ModuleContent()
	{
	}

	public String getResourceName()
	{
		return resourceName;
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public String getResourceFile()
	{
		return resourceFile;
	}

	public void setResourceFile(String resourceFile)
	{
		this.resourceFile = resourceFile;
	}

	public String getRefAnswerFile()
	{
		return refAnswerFile;
	}

	public void setRefAnswerFile(String refAnswerFile)
	{
		this.refAnswerFile = refAnswerFile;
	}

	public String getVersionId()
	{
		return versionId;
	}

	public void setVersionId(String versionId)
	{
		this.versionId = versionId;
	}

	public String getParentVersionId()
	{
		return parentVersionId;
	}

	public void setParentVersionId(String parentVersionId)
	{
		this.parentVersionId = parentVersionId;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public String getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted)
	{
		this.isDeleted = isDeleted;
	}

	/** The same resource: equal versionId and parentVersionId (lists are searched with indexOf). */
	@Override
	public boolean equals(Object o)
	{
		// instanceof also rejects null; there is no same-reference shortcut, but comparing the
		// fields still gives true for an object against itself.
		if (!(o instanceof ModuleContent))
		{
			return false;
		}
		ModuleContent other = (ModuleContent) o;
		// Objects.equals treats two nulls as equal, so an entry with both ids null equals any
		// other entry with both ids null.
		return java.util.Objects.equals(versionId, other.versionId)
				&& java.util.Objects.equals(parentVersionId, other.parentVersionId);
	}

	@Override
	public int hashCode()
	{
		// Objects.hash over the same two fields keeps hashCode consistent with equals, and a null
		// id is hashed without error.
		return java.util.Objects.hash(versionId, parentVersionId);
	}

}
