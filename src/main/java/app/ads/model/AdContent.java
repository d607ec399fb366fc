/*
 * Text content of an ad: a headline and a description, plus Labeled's label.
 */
package app.ads.model;

public interface AdContent extends Labeled {
    String getHeadline();

    String getDescription();
}
