package com.talravo.kestrel.parsers;

import com.talravo.kestrel.models.Task;
import com.talravo.kestrel.storage.EmployeeDataManager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.StringConverter;

/**
 * Supporting class for converting string to Task object and vice versa
 * 
 * @see Task
 * @see StringConverter
 */

public class TaskStringConverter extends StringConverter<Task> {

    /**
     * Converts a Task object into a String
     * 
     * @param task to be converted into String
     * @return Task name as String
     */
    @Override
    public String toString(Task task) {
        // A null task is shown as an empty string, so the control never displays "null".
        return (task != null) ? task.getTaskName() : "";
    }

    /**
     * Converts a string requested for into the respective Task object
     * 
     * @param string representing task name
     * @return Task the respective task object
     */
    @Override
    public Task fromString(String string) {
        ObservableList<Task> tasks = FXCollections.observableArrayList(EmployeeDataManager.getInstance().getTaskList());
        // The first case-insensitive name match wins, so a later task with the same name is never
        // returned.
        for (Task task : tasks) {
            if (task.getTaskName().equalsIgnoreCase(string)) {
                System.out.println("selected task: " + task);
                return task;
            }
        }
        // Also reached for a null string, because equalsIgnoreCase(null) returns false.
        return null;
    }

}
