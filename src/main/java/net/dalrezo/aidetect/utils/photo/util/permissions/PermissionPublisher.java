/*
 * Pairs a permission name with the callback that should hear its result. equals and hashCode use
 * only the name, so two publishers for the same permission compare equal whatever their callbacks.
 */
package net.dalrezo.aidetect.utils.photo.util.permissions;

public class PermissionPublisher {

    private String name;
    private CompletionCallback callback;

    /**
     * Package-private, so only code in this package creates publishers.
     */
    PermissionPublisher(String name,CompletionCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    CompletionCallback getCallback() {
        return callback;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PermissionPublisher that = (PermissionPublisher) o;

        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public interface CompletionCallback {

        /**
         *
         * @param permission 权限
         * @param granted    权限是否被允许
         * @param dontAsk    是否不再询问
         */
        void handler(String permission, boolean granted,boolean dontAsk);
    }


}
