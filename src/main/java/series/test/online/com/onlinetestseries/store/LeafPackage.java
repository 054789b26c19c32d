package series.test.online.com.onlinetestseries.store;

/**
 * One leaf package of a wrapper product in the store (an entry of "leaf_packages"), filled by
 * EduStoreData. The store reads its id, short name and syllabus path.
 */
public class LeafPackage {
    private String id;
    private String packageName;
    private String packageSortName;
    private String typeDetail;
    private String courseSyllabus;
    private String allowdClasses;
    private String schedulePdf;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageSortName() {
        return packageSortName;
    }

    public void setPackageSortName(String packageSortName) {
        this.packageSortName = packageSortName;
    }

    public void setTypeDetail(String typeDetail) {
        this.typeDetail = typeDetail;
    }

    public String getCourseSyllabus() {
        return courseSyllabus;
    }

    public void setCourseSyllabus(String courseSyllabus) {
        this.courseSyllabus = courseSyllabus;
    }

    public void setAllowdClasses(String allowdClasses) {
        this.allowdClasses = allowdClasses;
    }

    public void setSchedulePdf(String schedulePdf) {
        this.schedulePdf = schedulePdf;
    }
}
