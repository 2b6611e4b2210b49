/*
 * Queues named Runnable tasks in insertion order and runs them front to back. Adding with
 * waitRunning true first drops every queued task of the same name, so only the newest stays.
 * runAll rechecks the list on each pass, so tasks queued by a running task also run.
 */
package app.task;

import java.util.LinkedList;
import java.util.List;

import common.ListUtils;

public class TaskQueue {
    private final List<Task> tasks = new LinkedList<>();

    public void removeTasksNamed(final String name) {
        ListUtils.removeIf(tasks, new ListUtils.Condition<Task>() {
            @Override
            public boolean test(Task elem) {
                return name.equals(elem.getName());
            }
        });
    }

    public void addTask(Task task, boolean waitRunning) {
        if (waitRunning) {
            removeTasksNamed(task.getName());
        }
        tasks.add(task);
    }

    public void clearTasks() {
        tasks.clear();
    }

    public void runAll() {
        while (!tasks.isEmpty()) {
            Task task = tasks.remove(0);
            task.run();
        }
    }

    public abstract static class Task implements Runnable {
        private final String name;

        public Task(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }


}
