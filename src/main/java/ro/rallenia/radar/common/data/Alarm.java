/*
 * Holds one alarm as a serializable bean of boxed fields that stay null until set. Identity rests
 * on the id alone, so copies of one alarm from different server answers match in sets and maps.
 */
package ro.rallenia.radar.common.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An alarm reported by a client at a position, with its votes.
 */
public class Alarm implements Serializable {
	/**
	 * A fixed value keeps Java serialization from deriving one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null until an id is assigned; equals and hashCode depend on it.
	 */
	private Long id;
	private AlarmType type;
	private Long client;
	private Float latitude;
	private Float longitude;
	private Date reported;
	/**
	 * Set on the last positive vote; null until then.
	 */
	private Date confirmed;
	/**
	 * Boxed, so an absent count stays null rather than reading as 0.
	 */
	private Integer likes;
	private Integer dislikes;
	private Boolean allowVote;

	public Alarm() {
	}

	/**
	 * Sets only what a report needs; id, dates, counts and allowVote stay null.
	 */
	public Alarm(AlarmType type, Long client, Float latitude, Float longitude) {
		this.type = type;
		this.client = client;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AlarmType getType() {
		return type;
	}

	public void setType(AlarmType type) {
		this.type = type;
	}

	public Long getClient() {
		return client;
	}

	public void setClient(Long client) {
		this.client = client;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public Date getReported() {
		return reported;
	}

	public void setReported(Date reported) {
		this.reported = reported;
	}

	public Date getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(Date confirmed) {
		this.confirmed = confirmed;
	}

	public Integer getLikes() {
		return likes;
	}

	public void setLikes(Integer likes) {
		this.likes = likes;
	}

	public Integer getDislikes() {
		return dislikes;
	}

	public void setDislikes(Integer dislikes) {
		this.dislikes = dislikes;
	}

	public Boolean getAllowVote() {
		return allowVote;
	}

	public void setAllowVote(Boolean allowVote) {
		this.allowVote = allowVote;
	}

	/**
	 * Alarms are the same when they have the same id, whichever answer of the server they came
	 * from.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Alarm)) {
			return false;
		}
		Alarm other = (Alarm) obj;
		// An alarm with a null id equals only itself, so two unsaved alarms never count as the
		// same.
		return id != null && id.equals(other.id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, which agrees with equals because such an alarm only equals
		// itself.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "Alarm [id=" + id + ", type=" + type + ", client=" + client + ", latitude=" + latitude
				+ ", longitude=" + longitude + ", reported=" + reported + ", confirmed=" + confirmed + ", likes="
				+ likes + ", dislikes=" + dislikes + ", allowVote=" + allowVote + "]";
	}
}
