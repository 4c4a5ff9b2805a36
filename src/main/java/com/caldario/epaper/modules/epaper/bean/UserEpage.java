/*
 * Wraps a list of EpaperInfo books; because EpaperInfo equality uses packageId, contains and
 * indexOf on this list match books by that id.
 */
package com.caldario.epaper.modules.epaper.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The books on a user's bookcase.
 */
public class UserEpage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private List<EpaperInfo> product;

	public UserEpage()
	{
	}

	public List<EpaperInfo> getProduct()
	{
		return product;
	}

	public void setProduct(List<EpaperInfo> product)
	{
		this.product = product;
	}

}
