/*
 * Collects the layout resource ids of a section: the builder takes the item layout up front and
 * the header layout by an optional call, and build copies both into final fields.
 */
package quarivia;

/**
 * The layouts of one section: the item layout and the header layout.
 */
public class RecyclerConfig {
    public final int itemLayout;
    public final int headerLayout;

    private RecyclerConfig(Builder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
    }

    public static class Builder {
        private final int itemLayout;
        /**
         * Stays 0 unless headerLayout is called before build.
         */
        private int headerLayout;

        public Builder(int itemLayout) {
            this.itemLayout = itemLayout;
        }

        /**
         * Returns the builder so the calls can be chained.
         */
        public Builder headerLayout(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        public RecyclerConfig build() {
            return new RecyclerConfig(this);
        }
    }
}
