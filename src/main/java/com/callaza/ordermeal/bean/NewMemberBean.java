/*
 * Response carrying the new-member flag, where 1 marks a new member and 2 an existing one.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * @Description:是否是新会员bean
 */

public class NewMemberBean extends BaseResponse implements Serializable {
    private int new_flag;//1：是  2：否

    public int getNew_flag() {
        return new_flag;
    }

    public void setNew_flag(int new_flag) {
        this.new_flag = new_flag;
    }
}
