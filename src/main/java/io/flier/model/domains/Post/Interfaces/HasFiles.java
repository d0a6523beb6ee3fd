/*
 * Contract for types that take added files, each with a flag, and list them.
 */
package io.flier.model.domains.Post.Interfaces;

import io.flier.model.domains.File;

import java.util.List;

public interface HasFiles {
    public void addFile(File file, boolean post_to_facebook);
    public List<File> getFiles();
}
