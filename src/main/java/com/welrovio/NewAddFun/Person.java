/*
 * Declares an empty subclass of Bmob that adds no members.
 */
package com.welrovio.NewAddFun;

import cn.bmob.v3.Bmob;

public class Person extends Bmob{

}
