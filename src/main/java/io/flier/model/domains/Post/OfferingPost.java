package io.flier.model.domains.Post;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.flier.model.domains.File;
import io.flier.model.domains.Post.Interfaces.HasFiles;
import io.flier.model.domains.Post.Interfaces.HasMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post offering something to the network, with an optional attachment.
 */
public class OfferingPost extends AbstractPost implements Serializable, HasMessage, HasFiles {

    @Expose
    @SerializedName("message")
    private String message;

    @Expose
    @SerializedName("files")
    private List<File> files = new ArrayList<>();

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * With replace the file takes the place of the files held, since a post shows one attachment.
     */
    @Override
    public void addFile(File file, boolean replace) {
        if (replace) {
            files.clear();
        }
        files.add(file);
    }

    @Override
    public List<File> getFiles() {
        return files;
    }
}
