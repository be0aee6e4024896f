package com.valnetia.roamreaderunifiedapi.data;

/**
 * A card application the reader may offer for selection.
 */
public class ApplicationIdentifier {
}
