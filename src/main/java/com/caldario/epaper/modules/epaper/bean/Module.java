/*
 * Pairs a ModuleInfo with the list of ModuleContent resources that belong to it, both stored
 * exactly as given.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A module of a chapter (catalogue.json) with its resources.
 */
public class Module implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ModuleInfo moduleInfo;
	/**
	 * The list keeps the order it was given; ModuleContent equality lets indexOf find an entry by
	 * its version ids.
	 */
	private List<ModuleContent> resourceList;

	public Module()
	{
	}

	public ModuleInfo getModuleInfo()
	{
		return moduleInfo;
	}

	public void setModuleInfo(ModuleInfo moduleInfo)
	{
		this.moduleInfo = moduleInfo;
	}

	public List<ModuleContent> getResourceList()
	{
		return resourceList;
	}

	public void setResourceList(List<ModuleContent> resourceList)
	{
		this.resourceList = resourceList;
	}

}
