/*
 * Adds nothing to CategoryStoryDTO; it only gives that type a separate name here.
 */
package com.jh.mvp.pay.entity;

import com.jh.mvp.story.entity.CategoryStoryDTO;

public class MyPayMediaShowDTO extends CategoryStoryDTO{
}
