package com.talravo.kestrel.models;

/**
 * A category a new task is filed under; shown by its title.
 */
public class TaskCategory {

    private final int taskCategoryId;
    private final String categoryTitle;

    public TaskCategory(int taskCategoryId, String categoryTitle) {
        this.taskCategoryId = taskCategoryId;
        this.categoryTitle = categoryTitle;
    }

    public int getTaskCategoryId() {
        return taskCategoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    @Override
    public String toString() {
        return categoryTitle;
    }
}
