package com.tencent.liteav.demo.play.bean;

/**
 * The online student list of a live class.
 */
public class StudentListOnlineBean {
}
