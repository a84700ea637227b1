/*
 * Holds a list of Subjects, each with an int id, a subjectName and a name.
 */
package com.melsanor.kan_dian.entity;

import java.util.List;

public class StudentSubjects {
    public List<Subjects> list;

    public static class Subjects {
        public int subjectId;
        public String subjectName;
        public String name;
    }
}
