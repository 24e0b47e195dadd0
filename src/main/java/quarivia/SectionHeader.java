package quarivia;

/**
 * The letter header above the apps whose labels start with it.
 */
public class SectionHeader implements AppListElement {
    /**
     * The letter that the labels of the apps below this header start with.
     */
    private final char section;

    public SectionHeader(char section) {
        this.section = section;
    }

    public char getSection() {
        return section;
    }

    @Override
    public boolean isHeader() {
        return true;
    }
}
