/*
 * Holds one role-to-function record as plain fields with getters and setters: the role and
 * function ids, the creating user, a corporate code, the creation time, and layout settings (cell
 * position, height, width, sort order and config type); no method checks or converts any value.
 */
package com.valbetor.funcpub.aphmp;

import java.util.Date;

public class RoleFunction
{
    private String roleID;

    private String functionid;

    private Date createDt;

    private String userID;

    private String corpcode;

    private String cellCoordinate;//处对应位置

    /**
     * Height is kept as a string, so no number or unit format is checked here; the same holds for
     * width below.
     */
    private String height;

    private String width;

    /**
     * A primitive int, so a record whose sort number was never set reads as 0 and cannot be told
     * apart from an explicit 0.
     */
    private int  sortNum;

    private String configType;

    public String getConfigType()
    {
        return configType;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }
    

    public String getRoleID()
    {
        return roleID;
    }

    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }

    public String getFunctionid()
    {
        return functionid;
    }

    public void setFunctionid(String functionid)
    {
        this.functionid = functionid;
    }

    public Date getCreateDt()
    {
        return createDt;
    }

    public void setCreateDt(Date createDt)
    {
        this.createDt = createDt;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getCellCoordinate()
    {
        return cellCoordinate;
    }

    public void setCellCoordinate(String cellCoordinate)
    {
        this.cellCoordinate = cellCoordinate;
    }

    public String getHeight()
    {
        return height;
    }

    public void setHeight(String height)
    {
        this.height = height;
    }

    public String getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = width;
    }

    public String getCorpcode()
    {
        return corpcode;
    }

    public void setCorpcode(String corpcode)
    {
        this.corpcode = corpcode;
    }

	public int getSortNum()
	{
		return sortNum;
	}

	public void setSortNum(int sortNum)
	{
		this.sortNum = sortNum;
	}
}
