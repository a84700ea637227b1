package com.melsanor.kan_dian.download;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A course's handouts: the class ("package"), subject (round) and course they belong to, and the files. */
public class FileBean {
    public String stuId;
    public Round round;
    public Course course;
    @SerializedName("package")
    public Package packageX;
    public List<Item> list;

    public static class Round {
        public int id;
        public String name;
    }

    public static class Course {
        public String id;
        public String title;
    }

    public static class Package {
        public String name;
    }

    public static class Item {
        public String id;
        public String url;
        public String file_name;
    }
}
