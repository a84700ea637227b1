/*
 * Plain public fields for one exam's details: title and times as strings, notice lines, an
 * ExamScore and five int status fields.
 */
package com.melsanor.kan_dian.entity;

import java.util.List;

public class ExamDetailsEntity {
    public String title;
    public String endTime;
    public String duration;
    public String totalScore;
    public List<String> notice;
    public ExamScore examScore;
    public int isRepeat;
    public int hasBegin;
    public int hasEnd;
    public int hasJoined;
    public int isResult;
}
