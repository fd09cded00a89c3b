/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here: the state of one account
 * in region us-east-1 (instances, images, key pairs, security groups, elastic addresses, volumes,
 * snapshots and availability zones), kept in memory, and the actions that read and change it.
 *
 * Transitions take the configured delay: an instance goes pending -> running and shutting-down ->
 * terminated (and is dropped after the keep time), a volume creating -> available, an attachment
 * attaching -> attached and detaching -> gone, a snapshot pending -> completed. advance() applies
 * those that are due; it runs before every request and four times a second, and then rewrites the
 * hosts file when its content changed.
 */
package com.talleno.studio.stubs.ec2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EC2Cloud {

    private static final String REGION = "us-east-1";
    private static final List<String> ZONES = List.of("us-east-1a", "us-east-1b", "us-east-1c");
    private static final Set<String> INSTANCE_TYPES = Set.of("m1.small", "m1.large", "m1.xlarge", "c1.medium", "c1.xlarge");
    private static final Map<String, String> IMAGE_PREFIXES = Map.of("kernel", "aki", "ramdisk", "ari", "machine", "ami");
    private static final int INSTANCE_LIMIT = 20;
    private static final int ADDRESS_LIMIT = 5;
    private static final String DYNAMIC_ADDRESSES = "198.51.100.";
    private static final String ELASTIC_ADDRESSES = "203.0.113.";
    private static final Pattern MANIFEST = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*/([^/]+/)*[^/]+\\.manifest\\.xml");
    private static final Pattern CIDR = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})/(\\d{1,2})");
    private static final Pattern DEVICE = Pattern.compile("/dev/[a-z]+[0-9]*");
    private static final Pattern ACCOUNT = Pattern.compile("\\d{12}");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private enum State {
        PENDING(0, "pending"), RUNNING(16, "running"), SHUTTING_DOWN(32, "shutting-down"), TERMINATED(48, "terminated");

        final int code;
        final String label;

        State(int code, String label) {
            this.code = code;
            this.label = label;
        }
    }

    private static final class Image {
        String id, type, owner, location, kernel, ramdisk;
        boolean isPublic;
        final Set<String> users = new LinkedHashSet<>();
    }

    private static final class Reservation {
        String id;
        List<String> groups;
        final List<Instance> instances = new ArrayList<>();
    }

    private static final class Instance {
        String id, imageId, type, zone, keyName, kernel, ramdisk, reason, privateIp, publicIp;
        int launchIndex;
        long launchTime, since;
        State state;
        Reservation reservation;
    }

    /** One ingress rule: a CIDR rule (cidr set) or one protocol of a group grant (userId, groupName set). */
    private record Permission(String protocol, int from, int to, String cidr, String userId, String groupName) {
    }

    private static final class Group {
        String name, description;
        final List<Permission> permissions = new ArrayList<>();
    }

    private static final class Address {
        String ip, instanceId;
    }

    private static final class Volume {
        String id, snapshotId, zone, status;
        int size;
        long created, since;
        Attachment attachment;
    }

    private static final class Attachment {
        String instanceId, device, status;
        long attached, since;
    }

    private static final class Snapshot {
        String id, volumeId, status;
        int size;
        long started;
    }

    private final String owner;
    private final long delay;
    private final long keep;
    private final Path hostsFile;
    private final Path hostsBase;
    private final Random random = new Random();
    private final Set<String> ids = new HashSet<>();
    private final Map<String, Image> images = new LinkedHashMap<>();
    private final Map<String, Reservation> reservations = new LinkedHashMap<>();
    private final Map<String, Instance> instances = new LinkedHashMap<>();
    private final Map<String, String> keyPairs = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Address> addresses = new LinkedHashMap<>();
    private final Map<String, Volume> volumes = new LinkedHashMap<>();
    private final Map<String, Snapshot> snapshots = new LinkedHashMap<>();
    private String hostsWritten;

    EC2Cloud(String owner, long delay, long keep, Path hostsFile, Path hostsBase) {
        this.owner = owner;
        this.delay = delay;
        this.keep = keep;
        this.hostsFile = hostsFile;
        this.hostsBase = hostsBase;
        Group group = new Group();
        group.name = "default";
        group.description = "default group";
        group.permissions.addAll(groupGrant(owner, "default"));
        groups.put(group.name, group);
    }

    /** Reads the public images: id, type, owner, location and, for machines, kernel and ramdisk. */
    void loadImages(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).replaceFirst("#.*", "").trim();
            if (line.isEmpty())
                continue;
            String where = file + " line " + (n + 1) + ": ";
            String[] fields = line.split("\\s+");
            Image image = new Image();
            image.id = fields[0];
            image.type = fields.length > 1 ? fields[1] : "";
            if (fields.length < 4 || fields.length > 6 || !IMAGE_PREFIXES.containsKey(image.type))
                throw new IllegalArgumentException(where + "expected id, type (kernel, ramdisk or machine), owner, location [kernel [ramdisk]]");
            if (!image.id.matches(IMAGE_PREFIXES.get(image.type) + "-[0-9a-f]{8}") || !ids.add(image.id))
                throw new IllegalArgumentException(where + "bad or repeated id " + image.id + " for a " + image.type);
            image.owner = fields[2];
            image.location = fields[3];
            if (!ACCOUNT.matcher(image.owner).matches() || !MANIFEST.matcher(image.location).matches())
                throw new IllegalArgumentException(where + "the owner must have 12 digits, the location be bucket/path.manifest.xml");
            if (fields.length > 4 && !image.type.equals("machine"))
                throw new IllegalArgumentException(where + "only machine images name a kernel and ramdisk");
            image.kernel = fields.length > 4 && !fields[4].equals("-") ? fields[4] : null;
            image.ramdisk = fields.length > 5 && !fields[5].equals("-") ? fields[5] : null;
            image.isPublic = true;
            images.put(image.id, image);
        }
        for (Image image : images.values()) {
            if (!isImage(image.kernel, "kernel") || !isImage(image.ramdisk, "ramdisk"))
                throw new IllegalArgumentException(file + ": " + image.id + " names a kernel or ramdisk that is not listed");
        }
    }

    private boolean isImage(String id, String type) {
        return id == null || images.containsKey(id) && images.get(id).type.equals(type);
    }

    /** Runs one action and returns its answer; throws EC2Error for an error answer. */
    synchronized String perform(String action, Params params, String requestId) {
        advance();
        Xml xml = Xml.response(action, requestId);
        try {
            switch (action) {
            case "DescribeInstances" -> describeInstances(params, xml);
            case "RunInstances" -> runInstances(params, xml);
            case "TerminateInstances" -> terminateInstances(params, xml);
            case "RebootInstances" -> rebootInstances(params, xml);
            case "DescribeAvailabilityZones" -> describeAvailabilityZones(params, xml);
            case "DescribeImages" -> describeImages(params, xml);
            case "RegisterImage" -> registerImage(params, xml);
            case "DeregisterImage" -> deregisterImage(params, xml);
            case "DescribeImageAttribute" -> describeImageAttribute(params, xml);
            case "ModifyImageAttribute" -> modifyImageAttribute(params, xml);
            case "ResetImageAttribute" -> resetImageAttribute(params, xml);
            case "DescribeKeyPairs" -> describeKeyPairs(params, xml);
            case "CreateKeyPair" -> createKeyPair(params, xml);
            case "DeleteKeyPair" -> deleteKeyPair(params, xml);
            case "DescribeSecurityGroups" -> describeSecurityGroups(params, xml);
            case "CreateSecurityGroup" -> createSecurityGroup(params, xml);
            case "DeleteSecurityGroup" -> deleteSecurityGroup(params, xml);
            case "AuthorizeSecurityGroupIngress" -> changeIngress(params, xml, true);
            case "RevokeSecurityGroupIngress" -> changeIngress(params, xml, false);
            case "AllocateAddress" -> allocateAddress(xml);
            case "ReleaseAddress" -> releaseAddress(params, xml);
            case "DescribeAddresses" -> describeAddresses(params, xml);
            case "AssociateAddress" -> associateAddress(params, xml);
            case "DisassociateAddress" -> disassociateAddress(params, xml);
            case "CreateVolume" -> createVolume(params, xml);
            case "DeleteVolume" -> deleteVolume(params, xml);
            case "AttachVolume" -> attachVolume(params, xml);
            case "DetachVolume" -> detachVolume(params, xml);
            case "DescribeVolumes" -> describeVolumes(params, xml);
            case "CreateSnapshot" -> createSnapshot(params, xml);
            case "DeleteSnapshot" -> deleteSnapshot(params, xml);
            case "DescribeSnapshots" -> describeSnapshots(params, xml);
            // Actions outside this switch, such as DescribeRegions or GetConsoleOutput, which EC2
            // offers, answer InvalidAction here.
            default -> throw new EC2Error("InvalidAction", "The action " + action + " is not valid for this web service.");
            }
        } finally {
            refreshHosts();
        }
        return xml.finish();
    }

    /** Applies the transitions that are due and rewrites the hosts file if it changed. */
    synchronized void advance() {
        long now = System.currentTimeMillis();
        for (Iterator<Instance> it = instances.values().iterator(); it.hasNext();) {
            Instance instance = it.next();
            if (instance.state == State.PENDING && now - instance.since >= delay) {
                instance.state = State.RUNNING;
                instance.since = now;
                instance.privateIp = freePrivateAddress();
                Address address = addressOf(instance);
                instance.publicIp = address != null ? address.ip : freeDynamicAddress();
            } else if (instance.state == State.SHUTTING_DOWN && now - instance.since >= delay) {
                instance.state = State.TERMINATED;
                instance.since = now;
                instance.privateIp = null;
            } else if (instance.state == State.TERMINATED && now - instance.since >= keep) {
                it.remove();
                instance.reservation.instances.remove(instance);
                if (instance.reservation.instances.isEmpty())
                    reservations.remove(instance.reservation.id);
            }
        }
        for (Volume volume : volumes.values()) {
            if (volume.status.equals("creating") && now - volume.since >= delay)
                volume.status = "available";
            Attachment attachment = volume.attachment;
            if (attachment != null && now - attachment.since >= delay) {
                if (attachment.status.equals("attaching")) {
                    attachment.status = "attached";
                } else if (attachment.status.equals("detaching")) {
                    volume.attachment = null;
                    volume.status = "available";
                }
            }
        }
        for (Snapshot snapshot : snapshots.values()) {
            if (snapshot.status.equals("pending") && now - snapshot.started >= delay)
                snapshot.status = "completed";
        }
        refreshHosts();
    }

    // Instances and zones

    private void describeInstances(Params params, Xml xml) {
        List<String> wanted = params.list("InstanceId");
        wanted.forEach(this::instance);
        xml.open("reservationSet");
        for (Reservation reservation : reservations.values()) {
            List<Instance> shown = new ArrayList<>();
            for (Instance instance : reservation.instances) {
                if (wanted.isEmpty() || wanted.contains(instance.id))
                    shown.add(instance);
            }
            if (!shown.isEmpty()) {
                xml.open("item");
                writeReservation(xml, reservation, shown);
                xml.close();
            }
        }
        xml.close();
    }

    private void runInstances(Params params, Xml xml) {
        Image image = image(params.require("ImageId"));
        if (!image.type.equals("machine"))
            throw new EC2Error("InvalidParameterValue", "The image " + image.id + " is a " + image.type + " image, not a machine image");
        int min = params.integer("MinCount", 1);
        int max = params.integer("MaxCount", min);
        if (min < 1 || max < min)
            throw new EC2Error("InvalidParameterValue", "MinCount (" + min + ") must be at least 1 and MaxCount (" + max + ") at least MinCount");
        int active = (int) instances.values().stream().filter(i -> i.state != State.TERMINATED).count();
        if (active + min > INSTANCE_LIMIT)
            throw new EC2Error("InstanceLimitExceeded", "Your quota allows for " + (INSTANCE_LIMIT - active)
                    + " more running instance(s). You requested at least " + min);
        String type = params.get("InstanceType") == null ? "m1.small" : params.get("InstanceType");
        if (!INSTANCE_TYPES.contains(type))
            throw new EC2Error("InvalidParameterValue", "The instance type '" + type + "' is not one of " + INSTANCE_TYPES);
        String zone = params.get("Placement.AvailabilityZone");
        if (zone != null)
            checkZone(zone);
        else
            zone = ZONES.get(random.nextInt(ZONES.size()));
        String keyName = params.get("KeyName");
        if (keyName != null && !keyPairs.containsKey(keyName))
            throw new EC2Error("InvalidKeyPair.NotFound", "The key pair '" + keyName + "' does not exist");
        List<String> groupNames = params.list("SecurityGroup");
        if (groupNames.isEmpty())
            groupNames = List.of("default");
        groupNames.forEach(this::group);
        String kernel = params.get("KernelId") != null ? params.get("KernelId") : image.kernel;
        String ramdisk = params.get("RamdiskId") != null ? params.get("RamdiskId") : image.ramdisk;
        checkImageType(kernel, "kernel");
        checkImageType(ramdisk, "ramdisk");
        // User data must be base64; it is not kept, as no call of API 2009-04-04 reads it back.
        String userData = params.get("UserData");
        if (userData != null) {
            try {
                Base64.getDecoder().decode(userData);
            } catch (IllegalArgumentException e) {
                throw new EC2Error("InvalidParameterValue", "The user data must be base64 encoded");
            }
        }

        long now = System.currentTimeMillis();
        Reservation reservation = new Reservation();
        reservation.id = newId("r-");
        reservation.groups = List.copyOf(groupNames);
        for (int n = 0; n < Math.min(max, INSTANCE_LIMIT - active); n++) {
            Instance instance = new Instance();
            instance.id = newId("i-");
            instance.imageId = image.id;
            instance.type = type;
            instance.zone = zone;
            instance.keyName = keyName;
            instance.kernel = kernel;
            instance.ramdisk = ramdisk;
            instance.launchIndex = n;
            instance.launchTime = now;
            instance.since = now;
            instance.state = State.PENDING;
            instance.reservation = reservation;
            reservation.instances.add(instance);
            instances.put(instance.id, instance);
        }
        reservations.put(reservation.id, reservation);
        writeReservation(xml, reservation, reservation.instances);
    }

    private void terminateInstances(Params params, Xml xml) {
        List<Instance> list = instances(params);
        long now = System.currentTimeMillis();
        xml.open("instancesSet");
        for (Instance instance : list) {
            State previous = instance.state;
            if (previous == State.PENDING || previous == State.RUNNING) {
                instance.state = State.SHUTTING_DOWN;
                instance.since = now;
                instance.reason = "User initiated (" + time(now) + ")";
                instance.publicIp = null;
                Address address = addressOf(instance);
                if (address != null)
                    address.instanceId = null;
                for (Volume volume : volumes.values()) {
                    Attachment attachment = volume.attachment;
                    if (attachment != null && attachment.instanceId.equals(instance.id) && !attachment.status.equals("detaching")) {
                        attachment.status = "detaching";
                        attachment.since = now;
                    }
                }
            }
            xml.open("item").add("instanceId", instance.id);
            xml.open("shutdownState").add("code", instance.state.code).add("name", instance.state.label).close();
            xml.open("previousState").add("code", previous.code).add("name", previous.label).close();
            xml.close();
        }
        xml.close();
    }

    private void rebootInstances(Params params, Xml xml) {
        for (Instance instance : instances(params)) {
            if (instance.state != State.PENDING && instance.state != State.RUNNING)
                throw new EC2Error("IncorrectInstanceState", "The instance '" + instance.id + "' is " + instance.state.label + " and cannot be rebooted");
        }
        // Only the states are checked and true is returned; nothing is restarted here, unlike EC2,
        // which reboots each instance.
        xml.add("return", true);
    }

    private void describeAvailabilityZones(Params params, Xml xml) {
        List<String> wanted = params.list("ZoneName");
        wanted.forEach(this::checkZone);
        xml.open("availabilityZoneInfo");
        for (String zone : ZONES) {
            if (wanted.isEmpty() || wanted.contains(zone))
                xml.open("item").add("zoneName", zone).add("zoneState", "available").add("regionName", REGION).close();
        }
        xml.close();
    }

    private void writeReservation(Xml xml, Reservation reservation, List<Instance> shown) {
        xml.add("reservationId", reservation.id).add("ownerId", owner).open("groupSet");
        for (String group : reservation.groups)
            xml.open("item").add("groupId", group).close();
        xml.close().open("instancesSet");
        for (Instance instance : shown) {
            xml.open("item").add("instanceId", instance.id).add("imageId", instance.imageId);
            xml.open("instanceState").add("code", instance.state.code).add("name", instance.state.label).close();
            xml.add("privateDnsName", instance.privateIp == null ? null : "ip-" + instance.privateIp.replace('.', '-') + ".ec2.internal");
            xml.add("dnsName", instance.publicIp == null ? null : publicDns(instance.publicIp));
            xml.add("reason", instance.reason).add("keyName", instance.keyName).add("amiLaunchIndex", instance.launchIndex);
            xml.add("instanceType", instance.type).add("launchTime", time(instance.launchTime));
            xml.open("placement").add("availabilityZone", instance.zone).close();
            xml.add("kernelId", instance.kernel).add("ramdiskId", instance.ramdisk);
            xml.open("monitoring").add("state", "disabled").close();
            xml.close();
        }
        xml.close();
    }

    private Instance instance(String id) {
        Instance instance = instances.get(id);
        if (instance == null)
            throw new EC2Error("InvalidInstanceID.NotFound", "The instance ID '" + id + "' does not exist");
        return instance;
    }

    private List<Instance> instances(Params params) {
        List<String> wanted = params.list("InstanceId");
        if (wanted.isEmpty())
            throw new EC2Error("MissingParameter", "The request must contain the parameter InstanceId");
        return wanted.stream().map(this::instance).toList();
    }

    private void checkZone(String zone) {
        if (!ZONES.contains(zone))
            throw new EC2Error("InvalidZone.NotFound", "The zone '" + zone + "' does not exist in region " + REGION);
    }

    // Images

    private void describeImages(Params params, Xml xml) {
        // Owner and ExecutableBy are ignored here, so every image is listed, while EC2 narrows the
        // list by them.
        List<String> wanted = params.list("ImageId");
        wanted.forEach(this::image);
        xml.open("imagesSet");
        for (Image image : images.values()) {
            if (!wanted.isEmpty() && !wanted.contains(image.id))
                continue;
            // The state is always available and the architecture is guessed from the location
            // text; EC2 can report pending or failed images and takes the architecture from the
            // registered image.
            xml.open("item").add("imageId", image.id).add("imageLocation", image.location).add("imageState", "available");
            xml.add("imageOwnerId", image.owner).add("isPublic", image.isPublic);
            xml.add("architecture", image.location.contains("x86_64") ? "x86_64" : "i386").add("imageType", image.type);
            if (image.type.equals("machine"))
                xml.add("kernelId", image.kernel).add("ramdiskId", image.ramdisk);
            xml.close();
        }
        xml.close();
    }

    private void registerImage(Params params, Xml xml) {
        String location = params.require("ImageLocation");
        // Only the form of the location is checked here; EC2 also reads the manifest from S3 and
        // refuses one it cannot read.
        if (!MANIFEST.matcher(location).matches())
            throw new EC2Error("InvalidManifest", "The manifest location '" + location + "' is not of the form bucket/path.manifest.xml");
        Image image = new Image();
        image.id = newId("ami-");
        // Every registered image is a machine image here, while EC2 takes the type from the
        // manifest, so kernel and ramdisk images can be registered there.
        image.type = "machine";
        image.owner = owner;
        image.location = location;
        images.put(image.id, image);
        xml.add("imageId", image.id);
    }

    private void deregisterImage(Params params, Xml xml) {
        Image image = ownImage(params.require("ImageId"));
        images.remove(image.id);
        xml.add("return", true);
    }

    private void describeImageAttribute(Params params, Xml xml) {
        Image image = ownImage(params.require("ImageId"));
        String attribute = params.require("Attribute");
        xml.add("imageId", image.id);
        switch (attribute) {
        case "launchPermission" -> {
            xml.open("launchPermission");
            if (image.isPublic)
                xml.open("item").add("group", "all").close();
            for (String user : image.users)
                xml.open("item").add("userId", user).close();
            xml.close();
        }
        case "kernel" -> xml.open("kernel").add("value", image.kernel).close();
        case "ramdisk" -> xml.open("ramdisk").add("value", image.ramdisk).close();
        case "productCodes", "blockDeviceMapping" -> xml.add(attribute, null);
        default -> throw new EC2Error("InvalidParameterValue", "The attribute '" + attribute + "' is not known");
        }
    }

    private void modifyImageAttribute(Params params, Xml xml) {
        Image image = ownImage(params.require("ImageId"));
        String attribute = params.require("Attribute");
        // EC2 also lets productCodes be modified; here any attribute other than launchPermission
        // is refused.
        if (!attribute.equals("launchPermission"))
            throw new EC2Error("InvalidParameterValue", "Only the attribute launchPermission can be modified here, not '" + attribute + "'");
        String operation = params.require("OperationType");
        if (!operation.equals("add") && !operation.equals("remove"))
            throw new EC2Error("InvalidParameterValue", "The operation type must be add or remove, not '" + operation + "'");
        List<String> users = params.list("UserId");
        List<String> userGroups = params.list("UserGroup");
        if (users.isEmpty() && userGroups.isEmpty())
            throw new EC2Error("MissingParameter", "The request must contain the parameter UserId or UserGroup");
        for (String user : users) {
            if (!ACCOUNT.matcher(user).matches())
                throw new EC2Error("InvalidParameterValue", "The user id '" + user + "' is not a 12-digit account number");
        }
        for (String group : userGroups) {
            if (!group.equals("all"))
                throw new EC2Error("InvalidParameterValue", "The user group '" + group + "' is not known; only 'all' is");
        }
        boolean add = operation.equals("add");
        if (add)
            image.users.addAll(users);
        else
            image.users.removeAll(users);
        if (!userGroups.isEmpty())
            image.isPublic = add;
        xml.add("return", true);
    }

    private void resetImageAttribute(Params params, Xml xml) {
        Image image = ownImage(params.require("ImageId"));
        String attribute = params.require("Attribute");
        if (!attribute.equals("launchPermission"))
            throw new EC2Error("InvalidParameterValue", "Only the attribute launchPermission can be reset here, not '" + attribute + "'");
        image.users.clear();
        image.isPublic = false;
        xml.add("return", true);
    }

    private Image image(String id) {
        Image image = images.get(id);
        if (image == null)
            throw new EC2Error("InvalidAMIID.NotFound", "The AMI ID '" + id + "' does not exist");
        return image;
    }

    private Image ownImage(String id) {
        Image image = image(id);
        if (!image.owner.equals(owner))
            throw new EC2Error("AuthFailure", "Not authorized for image " + id + ": it belongs to account " + image.owner);
        return image;
    }

    private void checkImageType(String id, String type) {
        if (id != null && !image(id).type.equals(type))
            throw new EC2Error("InvalidParameterValue", "The image " + id + " is not a " + type + " image");
    }

    // Key pairs

    private void describeKeyPairs(Params params, Xml xml) {
        List<String> wanted = params.list("KeyName");
        for (String name : wanted) {
            if (!keyPairs.containsKey(name))
                throw new EC2Error("InvalidKeyPair.NotFound", "The key pair '" + name + "' does not exist");
        }
        xml.open("keySet");
        for (Map.Entry<String, String> keyPair : keyPairs.entrySet()) {
            if (wanted.isEmpty() || wanted.contains(keyPair.getKey()))
                xml.open("item").add("keyName", keyPair.getKey()).add("keyFingerprint", keyPair.getValue()).close();
        }
        xml.close();
    }

    private void createKeyPair(Params params, Xml xml) {
        String name = params.require("KeyName");
        if (keyPairs.containsKey(name))
            throw new EC2Error("InvalidKeyPair.Duplicate", "The key pair '" + name + "' already exists.");
        KeyMaterial key = KeyMaterial.generate();
        keyPairs.put(name, key.fingerprint());
        xml.add("keyName", name).add("keyFingerprint", key.fingerprint()).add("keyMaterial", key.pem());
    }

    private void deleteKeyPair(Params params, Xml xml) {
        keyPairs.remove(params.require("KeyName"));
        xml.add("return", true);
    }

    // Security groups

    private void describeSecurityGroups(Params params, Xml xml) {
        List<String> wanted = params.list("GroupName");
        wanted.forEach(this::group);
        xml.open("securityGroupInfo");
        for (Group group : groups.values()) {
            if (!wanted.isEmpty() && !wanted.contains(group.name))
                continue;
            xml.open("item").add("ownerId", owner).add("groupName", group.name).add("groupDescription", group.description);
            // Rules with the same protocol and ports are shown as one permission, as EC2 does.
            Map<String, List<Permission>> byPorts = new LinkedHashMap<>();
            for (Permission permission : group.permissions) {
                String ports = permission.protocol() + " " + permission.from() + " " + permission.to();
                byPorts.computeIfAbsent(ports, key -> new ArrayList<>()).add(permission);
            }
            xml.open("ipPermissions");
            for (List<Permission> same : byPorts.values()) {
                Permission first = same.get(0);
                xml.open("item").add("ipProtocol", first.protocol()).add("fromPort", first.from()).add("toPort", first.to());
                xml.open("groups");
                for (Permission permission : same) {
                    if (permission.groupName() != null)
                        xml.open("item").add("userId", permission.userId()).add("groupName", permission.groupName()).close();
                }
                xml.close().open("ipRanges");
                for (Permission permission : same) {
                    if (permission.cidr() != null)
                        xml.open("item").add("cidrIp", permission.cidr()).close();
                }
                xml.close().close();
            }
            xml.close().close();
        }
        xml.close();
    }

    private void createSecurityGroup(Params params, Xml xml) {
        String name = params.require("GroupName");
        String description = params.require("GroupDescription");
        if (groups.containsKey(name))
            throw new EC2Error("InvalidGroup.Duplicate", "The security group '" + name + "' already exists");
        Group group = new Group();
        group.name = name;
        group.description = description;
        groups.put(name, group);
        xml.add("return", true);
    }

    private void deleteSecurityGroup(Params params, Xml xml) {
        Group group = group(params.require("GroupName"));
        if (group.name.equals("default"))
            throw new EC2Error("InvalidGroup.Reserved", "The security group 'default' is reserved and cannot be deleted");
        for (Instance instance : instances.values()) {
            if (instance.state != State.TERMINATED && instance.reservation.groups.contains(group.name))
                throw new EC2Error("InvalidGroup.InUse", "There are active instances using security group '" + group.name + "'");
        }
        for (Group other : groups.values()) {
            for (Permission permission : other.permissions) {
                if (other != group && group.name.equals(permission.groupName()) && owner.equals(permission.userId()))
                    throw new EC2Error("InvalidGroup.InUse", "Group '" + group.name + "' is used by the rules of group '" + other.name + "'");
            }
        }
        groups.remove(group.name);
        xml.add("return", true);
    }

    /** Authorize or revoke either a group grant (source group and owner) or a CIDR rule. */
    private void changeIngress(Params params, Xml xml, boolean authorize) {
        Group group = group(params.require("GroupName"));
        List<Permission> change;
        if (params.get("SourceSecurityGroupName") != null || params.get("SourceSecurityGroupOwnerId") != null) {
            String sourceName = params.require("SourceSecurityGroupName");
            String sourceOwner = params.require("SourceSecurityGroupOwnerId");
            if (authorize && sourceOwner.equals(owner))
                group(sourceName);
            change = groupGrant(sourceOwner, sourceName);
        } else {
            String protocol = params.require("IpProtocol").toLowerCase();
            int from = params.requireInteger("FromPort");
            int to = params.requireInteger("ToPort");
            String cidr = params.require("CidrIp");
            boolean icmp = protocol.equals("icmp");
            if (!icmp && !protocol.equals("tcp") && !protocol.equals("udp"))
                throw new EC2Error("InvalidParameterValue", "Invalid value '" + protocol + "' for IP protocol. Use tcp, udp or icmp");
            if (icmp ? from < -1 || from > 255 || to < -1 || to > 255 : from < 0 || to > 65535 || from > to)
                throw new EC2Error("InvalidParameterValue", "Invalid " + protocol + " port range " + from + " to " + to);
            checkCidr(cidr);
            change = List.of(new Permission(protocol, from, to, cidr, null, null));
        }
        if (authorize) {
            if (change.stream().anyMatch(group.permissions::contains))
                throw new EC2Error("InvalidPermission.Duplicate", "The permission has already been authorized on group '" + group.name + "'");
            group.permissions.addAll(change);
        } else {
            if (!group.permissions.removeAll(change))
                throw new EC2Error("InvalidPermission.NotFound", "The specified rule does not exist in group '" + group.name + "'");
        }
        xml.add("return", true);
    }

    /** A grant to another group, shown as EC2 does: tcp and udp on all ports, and all icmp. */
    private static List<Permission> groupGrant(String userId, String groupName) {
        return List.of(new Permission("tcp", 0, 65535, null, userId, groupName),
                new Permission("udp", 0, 65535, null, userId, groupName),
                new Permission("icmp", -1, -1, null, userId, groupName));
    }

    private static void checkCidr(String cidr) {
        Matcher matcher = CIDR.matcher(cidr);
        boolean valid = matcher.matches() && Integer.parseInt(matcher.group(5)) <= 32;
        for (int n = 1; valid && n <= 4; n++)
            valid = Integer.parseInt(matcher.group(n)) <= 255;
        if (!valid)
            throw new EC2Error("InvalidParameterValue", "Invalid CIDR block '" + cidr + "'; expected a.b.c.d/n");
    }

    private Group group(String name) {
        Group group = groups.get(name);
        if (group == null)
            throw new EC2Error("InvalidGroup.NotFound", "The security group '" + name + "' does not exist");
        return group;
    }

    // Elastic addresses

    private void allocateAddress(Xml xml) {
        if (addresses.size() >= ADDRESS_LIMIT)
            throw new EC2Error("AddressLimitExceeded", "Too many addresses allocated: the limit is " + ADDRESS_LIMIT);
        Address address = new Address();
        address.ip = freeAddress(ELASTIC_ADDRESSES, addresses.keySet());
        addresses.put(address.ip, address);
        xml.add("publicIp", address.ip);
    }

    private void releaseAddress(Params params, Xml xml) {
        Address address = address(params.require("PublicIp"));
        disassociate(address);
        addresses.remove(address.ip);
        xml.add("return", true);
    }

    private void describeAddresses(Params params, Xml xml) {
        List<String> wanted = params.list("PublicIp");
        wanted.forEach(this::address);
        xml.open("addressesSet");
        for (Address address : addresses.values()) {
            if (wanted.isEmpty() || wanted.contains(address.ip))
                xml.open("item").add("publicIp", address.ip).add("instanceId", address.instanceId).close();
        }
        xml.close();
    }

    private void associateAddress(Params params, Xml xml) {
        Instance instance = instance(params.require("InstanceId"));
        Address address = address(params.require("PublicIp"));
        if (instance.state != State.PENDING && instance.state != State.RUNNING)
            throw new EC2Error("IncorrectInstanceState", "The instance '" + instance.id + "' is " + instance.state.label
                    + "; addresses can be associated with pending or running instances only");
        if (!instance.id.equals(address.instanceId)) {
            disassociate(address);
            Address previous = addressOf(instance);
            if (previous != null)
                previous.instanceId = null;
            address.instanceId = instance.id;
            if (instance.state == State.RUNNING)
                instance.publicIp = address.ip;
        }
        xml.add("return", true);
    }

    private void disassociateAddress(Params params, Xml xml) {
        disassociate(address(params.require("PublicIp")));
        xml.add("return", true);
    }

    /** Frees the address; its running instance gets a new dynamic public address. */
    private void disassociate(Address address) {
        Instance instance = address.instanceId == null ? null : instances.get(address.instanceId);
        address.instanceId = null;
        if (instance != null && instance.state == State.RUNNING)
            instance.publicIp = freeDynamicAddress();
    }

    private Address address(String ip) {
        Address address = addresses.get(ip);
        if (address == null)
            throw new EC2Error("InvalidAddress.NotFound", "The address '" + ip + "' is not allocated to this account");
        return address;
    }

    private Address addressOf(Instance instance) {
        for (Address address : addresses.values()) {
            if (instance.id.equals(address.instanceId))
                return address;
        }
        return null;
    }

    // Volumes and snapshots

    private void createVolume(Params params, Xml xml) {
        String zone = params.require("AvailabilityZone");
        checkZone(zone);
        String snapshotId = params.get("SnapshotId");
        Snapshot snapshot = snapshotId == null ? null : snapshot(snapshotId);
        if (snapshot != null && !snapshot.status.equals("completed"))
            throw new EC2Error("IncorrectState", "The snapshot '" + snapshotId + "' is not completed yet");
        int size;
        if (params.get("Size") == null) {
            if (snapshot == null)
                throw new EC2Error("MissingParameter", "The request must contain the parameter Size or SnapshotId");
            size = snapshot.size;
        } else {
            size = params.integer("Size", 0);
            if (size < 1 || size > 1024)
                throw new EC2Error("InvalidParameterValue", "The volume size must be from 1 to 1024 GiB, not " + size);
            if (snapshot != null && size < snapshot.size)
                throw new EC2Error("InvalidParameterValue", "Volume of " + size + "GiB is too small; the snapshot '"
                        + snapshotId + "' needs at least " + snapshot.size + "GiB");
        }
        Volume volume = new Volume();
        volume.id = newId("vol-");
        volume.size = size;
        volume.snapshotId = snapshotId;
        volume.zone = zone;
        volume.status = "creating";
        volume.created = System.currentTimeMillis();
        volume.since = volume.created;
        volumes.put(volume.id, volume);
        xml.add("volumeId", volume.id).add("size", volume.size).add("snapshotId", volume.snapshotId);
        xml.add("availabilityZone", volume.zone).add("status", volume.status).add("createTime", time(volume.created));
    }

    private void deleteVolume(Params params, Xml xml) {
        Volume volume = volume(params.require("VolumeId"));
        if (volume.attachment != null)
            throw new EC2Error("VolumeInUse", "The volume '" + volume.id + "' is attached to " + volume.attachment.instanceId);
        if (!volume.status.equals("available"))
            throw new EC2Error("IncorrectState", "The volume '" + volume.id + "' is " + volume.status + ", not available");
        volumes.remove(volume.id);
        xml.add("return", true);
    }

    private void attachVolume(Params params, Xml xml) {
        Volume volume = volume(params.require("VolumeId"));
        Instance instance = instance(params.require("InstanceId"));
        String device = params.require("Device");
        if (instance.state != State.RUNNING)
            throw new EC2Error("IncorrectInstanceState", "The instance '" + instance.id + "' is " + instance.state.label + ", not running");
        if (volume.attachment != null)
            throw new EC2Error("VolumeInUse", "The volume '" + volume.id + "' is already attached to " + volume.attachment.instanceId);
        if (!volume.status.equals("available"))
            throw new EC2Error("IncorrectState", "The volume '" + volume.id + "' is " + volume.status + ", not available");
        if (!volume.zone.equals(instance.zone))
            throw new EC2Error("InvalidVolume.ZoneMismatch", "The volume '" + volume.id + "' is in " + volume.zone
                    + ", the instance '" + instance.id + "' in " + instance.zone);
        if (!DEVICE.matcher(device).matches())
            throw new EC2Error("InvalidParameterValue", "Invalid device name '" + device + "'; expected one like /dev/sdh");
        for (Volume other : volumes.values()) {
            if (other.attachment != null && other.attachment.instanceId.equals(instance.id) && other.attachment.device.equals(device))
                throw new EC2Error("InvalidParameterValue", "The attachment point " + device + " of " + instance.id + " is already in use");
        }
        Attachment attachment = new Attachment();
        attachment.instanceId = instance.id;
        attachment.device = device;
        attachment.status = "attaching";
        attachment.attached = System.currentTimeMillis();
        attachment.since = attachment.attached;
        volume.attachment = attachment;
        volume.status = "in-use";
        writeAttachment(xml, volume.id, attachment);
    }

    private void detachVolume(Params params, Xml xml) {
        Volume volume = volume(params.require("VolumeId"));
        String instanceId = params.get("InstanceId");
        String device = params.get("Device");
        Attachment attachment = volume.attachment;
        if (attachment == null)
            throw new EC2Error("IncorrectState", "The volume '" + volume.id + "' is " + volume.status + ", not attached");
        if (instanceId != null && !instanceId.equals(attachment.instanceId) || device != null && !device.equals(attachment.device))
            throw new EC2Error("InvalidAttachment.NotFound", "The volume '" + volume.id + "' is attached to " + attachment.instanceId
                    + " at " + attachment.device + ", not as asked");
        if (!attachment.status.equals("detaching")) {
            attachment.status = "detaching";
            attachment.since = System.currentTimeMillis();
        }
        writeAttachment(xml, volume.id, attachment);
    }

    private void describeVolumes(Params params, Xml xml) {
        List<String> wanted = params.list("VolumeId");
        wanted.forEach(this::volume);
        xml.open("volumeSet");
        for (Volume volume : volumes.values()) {
            if (!wanted.isEmpty() && !wanted.contains(volume.id))
                continue;
            xml.open("item").add("volumeId", volume.id).add("size", volume.size).add("snapshotId", volume.snapshotId);
            xml.add("availabilityZone", volume.zone).add("status", volume.status).add("createTime", time(volume.created));
            xml.open("attachmentSet");
            if (volume.attachment != null) {
                xml.open("item");
                writeAttachment(xml, volume.id, volume.attachment);
                xml.close();
            }
            xml.close().close();
        }
        xml.close();
    }

    private static void writeAttachment(Xml xml, String volumeId, Attachment attachment) {
        xml.add("volumeId", volumeId).add("instanceId", attachment.instanceId).add("device", attachment.device);
        xml.add("status", attachment.status).add("attachTime", time(attachment.attached));
    }

    private void createSnapshot(Params params, Xml xml) {
        Volume volume = volume(params.require("VolumeId"));
        if (volume.status.equals("creating"))
            throw new EC2Error("IncorrectState", "The volume '" + volume.id + "' is still being created");
        Snapshot snapshot = new Snapshot();
        snapshot.id = newId("snap-");
        snapshot.volumeId = volume.id;
        snapshot.size = volume.size;
        snapshot.status = "pending";
        snapshot.started = System.currentTimeMillis();
        snapshots.put(snapshot.id, snapshot);
        writeSnapshot(xml, snapshot);
    }

    private void deleteSnapshot(Params params, Xml xml) {
        snapshots.remove(snapshot(params.require("SnapshotId")).id);
        xml.add("return", true);
    }

    private void describeSnapshots(Params params, Xml xml) {
        List<String> wanted = params.list("SnapshotId");
        wanted.forEach(this::snapshot);
        xml.open("snapshotSet");
        for (Snapshot snapshot : snapshots.values()) {
            if (wanted.isEmpty() || wanted.contains(snapshot.id)) {
                xml.open("item");
                writeSnapshot(xml, snapshot);
                xml.close();
            }
        }
        xml.close();
    }

    /** Progress goes up in steps of 25% while pending. */
    private void writeSnapshot(Xml xml, Snapshot snapshot) {
        long elapsed = System.currentTimeMillis() - snapshot.started;
        long progress = snapshot.status.equals("completed") ? 100 : Math.min(75, elapsed * 4 / Math.max(delay, 1) * 25);
        xml.add("snapshotId", snapshot.id).add("volumeId", snapshot.volumeId).add("status", snapshot.status);
        xml.add("startTime", time(snapshot.started)).add("progress", progress + "%");
    }

    private Volume volume(String id) {
        Volume volume = volumes.get(id);
        if (volume == null)
            throw new EC2Error("InvalidVolume.NotFound", "The volume '" + id + "' does not exist.");
        return volume;
    }

    private Snapshot snapshot(String id) {
        Snapshot snapshot = snapshots.get(id);
        if (snapshot == null)
            throw new EC2Error("InvalidSnapshot.NotFound", "The snapshot '" + id + "' does not exist.");
        return snapshot;
    }

    // Identifiers, addresses, times and the hosts file

    private String newId(String prefix) {
        String id;
        do {
            id = prefix + String.format("%08x", random.nextInt());
        } while (!ids.add(id));
        return id;
    }

    private String freeDynamicAddress() {
        Set<String> used = new HashSet<>();
        instances.values().forEach(instance -> used.add(instance.publicIp));
        return freeAddress(DYNAMIC_ADDRESSES, used);
    }

    /** A random address prefix + 1..254 that is not in used. */
    private String freeAddress(String prefix, Set<String> used) {
        List<String> free = new ArrayList<>();
        for (int n = 1; n <= 254; n++) {
            if (!used.contains(prefix + n))
                free.add(prefix + n);
        }
        if (free.isEmpty())
            throw new EC2Error("InsufficientAddressCapacity", "No free address is left in " + prefix + "0/24");
        return free.get(random.nextInt(free.size()));
    }

    private String freePrivateAddress() {
        Set<String> used = new HashSet<>();
        instances.values().forEach(instance -> used.add(instance.privateIp));
        String ip;
        do {
            ip = "10.251." + random.nextInt(256) + "." + (1 + random.nextInt(254));
        } while (used.contains(ip));
        return ip;
    }

    private static String publicDns(String ip) {
        return "ec2-" + ip.replace('.', '-') + ".compute-1.amazonaws.com";
    }

    private static String time(long millis) {
        return TIME.format(Instant.ofEpochMilli(millis));
    }

    /** Writes the base file's lines and one line per instance public DNS name, when that changed. */
    private void refreshHosts() {
        if (hostsFile == null)
            return;
        StringBuilder text = new StringBuilder();
        try {
            if (hostsBase != null) {
                for (String line : Files.readAllLines(hostsBase))
                    text.append(line).append('\n');
            }
            for (Instance instance : instances.values()) {
                if (instance.publicIp != null)
                    text.append(instance.publicIp).append(' ').append(publicDns(instance.publicIp)).append('\n');
            }
            if (text.toString().equals(hostsWritten))
                return;
            hostsWritten = text.toString();
            Path temporary = hostsFile.resolveSibling(hostsFile.getFileName() + ".tmp");
            Files.writeString(temporary, hostsWritten);
            Files.move(temporary, hostsFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            System.err.println("Cannot write the hosts file " + hostsFile + ": " + e);
        }
    }
}
