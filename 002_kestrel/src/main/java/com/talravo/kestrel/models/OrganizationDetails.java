package com.talravo.kestrel.models;

/**
 * The organization the tool is set up for, looked up by SUBDOMAIN at start.
 */
public record OrganizationDetails(String organizationName, String organizationPreUrl,
                                  String organizationUrl, String toolName) {
}
