/*
 * Exposes read-only counters for a transport pool: objects created, reused, aged out and removed,
 * requests served or blocked, blocked-time figures, and a per-member split of in-use and free
 * transports. Each of the three long blocked-time values has a matching _Precision getter that
 * gives the unit it is expressed in.
 */
package com.ibm.pdq.cmx;

public interface TransportPoolStatistics 
{
  /**
   * Unit of a blocked-time value. Read the matching _Precision getter before comparing or summing
   * the longest, shortest and total times, because each getter reports its own unit.
   */
  public enum TimePrecision {seconds, millis, micros, nanos};

  public int getAgedOutObjectCount();    
  public TransportPoolStatistics.MemberAllocation [] getMemberAllocations ();
  public int getCreatedObjectCount();   
  public int getHeavyWeightReusedObjectCount();     
  public int getLightWeightReusedObjectCount();    

  public long getLongestBlockedRequestTime();
  public long getShortestBlockedRequestTime();  
  public long getTotalTimeBlocked();    

  public int getHwmForConcurrentlyAllocatedTransports();
  public int getNumberOfConnectionReleasesRefused(); 
  // Number of blocked connection requests
  public int getNumberOfRequestsBlocked(); 
  public int getNumberOfRequestsBlockedDataSourceMax();  
  public int getNumberOfRequestsBlockedPoolMax();   
  public TimePrecision getLongestBlockedRequestTime_Precision();
  public int getRemovedObjectCount();
  public TimePrecision getShortestBlockedRequestTime_Precision();    
  public int getSuccessfulRequestsFromPool();  
  public int getTotalPoolObjects(); 
  public int getTotalRequestsToPool(); 
  public TimePrecision getTotalTimeBlocked_Precision();   
    
  /**
   * Per-member snapshot of address, port, in-use count and free count. Only the constructor sets
   * the fields and there are no setters, so an instance never changes after it is built.
   */
  public static class MemberAllocation {
      
      private String memberAddress_;
      private int memberPort_;
      private int inUseTransports_;
      private int freeTransports_;
      
      public MemberAllocation(String memberAddress, int memberPort, int inUseTransports,
              int freeTransports) {
          memberAddress_ = memberAddress;
          memberPort_ = memberPort;
          inUseTransports_ = inUseTransports;
          freeTransports_ = freeTransports;
      }
      public String getMemberAddress() {
          return memberAddress_;
      }
      public int getMemberPort() {
          return memberPort_;
      }
      public int getInUseTransports() {
          return inUseTransports_;
      }
      public int getFreeTransports() {
          return freeTransports_;
      }
  }
  
}
