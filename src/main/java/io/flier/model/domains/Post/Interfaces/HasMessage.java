/*
 * Contract for any type that exposes a text message through getMessage.
 */
package io.flier.model.domains.Post.Interfaces;

public interface HasMessage {
    public String getMessage();
}
