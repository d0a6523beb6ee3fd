// Stand-in for the Zendesk SDK's Identity: who contacts support.
package com.zendesk.sdk.model.access;

public interface Identity
{
}
