// Stand-in for the AWS SDK region list.
package com.amazonaws.regions;

public enum Regions {
    US_WEST_2
}
