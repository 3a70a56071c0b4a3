package com.ixrenix.apaas.engine.approval.ui.todo;

public class RefreshTodoList {
   public static String observerKey = "RefreshTodoList";
}
