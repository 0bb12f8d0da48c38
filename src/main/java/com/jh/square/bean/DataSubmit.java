package com.jh.square.bean;

/**
 * Data of a notice the user wrote (Source 9): NoticeContentDTO.setDataObj parses the notice's Data
 * string into it. Nothing reads a member of it; the text and pictures travel in the notice itself.
 */
public class DataSubmit {
}
