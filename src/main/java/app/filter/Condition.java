/*
 * Defines a no-argument boolean check, plus a shared singleton whose check always fails, for
 * callers needing a condition that never matches.
 */
package app.filter;

/**
 * 条件合规判断器
 */
public interface Condition {

    /**
     * 判断合规
     *
     * @return 合规
     */
    boolean matches();


    /**
     * 条件永不合规
     */
    final class NeverCondition implements Condition {

        /**
         * 单例实例
         */
        public static final Condition INSTANCE = new NeverCondition();


        /*
         * 私有化
         */
        private NeverCondition() {
        }


        /*
         * 判断合规
         *
         * @return 合规
         */
        @Override
        public boolean matches() {
            // Constant result and no state, so the single shared INSTANCE serves every caller.
            return false;
        }

    }

}
